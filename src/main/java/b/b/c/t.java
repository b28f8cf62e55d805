package b.b.c;

import java.util.AbstractSet;
import java.util.Iterator;

final class t extends AbstractSet {
	private final n a;

	private t(n map) {
		this.a = map;
	}

	t(n map, byte b) {
		this(map);
	}

	public final void clear() {
		a.clear();
	}

	public final boolean contains(Object obj) {
		return a.containsKey(obj);
	}

	public final Iterator iterator() {
		return new s(a);
	}

	public final boolean remove(Object obj) {
		return a.remove(obj) != null ? true : false;
	}

	public final int size() {
		return a.size();
	}
}
