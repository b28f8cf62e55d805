package b.b.c;

import java.util.AbstractCollection;
import java.util.Iterator;

final class v extends AbstractCollection {
	private final n a;

	private v(n map) {
		this.a = map;
	}

	v(n map, byte b) {
		this(map);
	}

	public final void clear() {
		a.clear();
	}

	public final boolean contains(Object obj) {
		return a.containsValue(obj);
	}

	public final Iterator iterator() {
		return new u(a);
	}

	public final int size() {
		return a.size();
	}
}
