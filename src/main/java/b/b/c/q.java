package b.b.c;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class q extends AbstractSet {
	private final n a;

	private q(n map) {
		this.a = map;
	}

	q(n map, byte b) {
		this(map);
	}

	public final void clear() {
		a.clear();
	}

	public final boolean contains(Object obj) {
		boolean flag = false;
		if (obj instanceof java.util.Map.Entry) {
			java.util.Map.Entry entry = (java.util.Map.Entry) obj;
			Object obj1 = a.get(entry.getKey());
			if (obj1 != null && obj1.equals(entry.getValue()))
				flag = true;
		}
		return flag;
	}

	public final Iterator iterator() {
		return new r(a);
	}

	public final boolean remove(Object obj) {
		if (!(obj instanceof java.util.Map.Entry))
			return false;
		else
			return a.a((java.util.Map.Entry) obj);
	}

	public final int size() {
		return a.size();
	}
}
