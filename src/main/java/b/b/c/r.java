package b.b.c;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class r implements Enumeration, Iterator {

	private final n g;
	protected p c;
	protected p f;
	protected final p a[];
	protected int b;
	protected Object d;
	protected Object e;

	protected r(n map) {
		this.g = map;
		c = null;
		f = null;
		a = map.a();
		b = a.length - 1;
	}

	// What next() hands out; subclasses return the key or the value instead.
	protected Object a() {
		return c;
	}

	public boolean hasMoreElements() {
		return hasNext();
	}

	// Walks the bucket table from its end, skipping entries whose value is null.
	public boolean hasNext() {
		do {
			if (c != null) {
				Object obj = c.d;
				if (obj != null) {
					d = c.b;
					e = obj;
					return true;
				}
				c = c.c;
			}
			while (c == null && b >= 0)
				c = a[b--];
		} while (c != null);
		e = null;
		d = null;
		return false;
	}

	public Object next() {
		if (d != null || hasNext()) {
			Object obj = a();
			f = c;
			e = null;
			d = null;
			c = c.c;
			return obj;
		} else {
			throw new NoSuchElementException();
		}
	}

	public Object nextElement() {
		return next();
	}

	public void remove() {
		if (f == null) {
			throw new IllegalStateException();
		} else {
			g.remove(f.b);
			f = null;
			return;
		}
	}
}
