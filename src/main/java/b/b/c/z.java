package b.b.c;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.EntityResolver;

final public class z extends f {

	protected static final List b_3 = Collections.EMPTY_LIST;
	protected static final Iterator c = b_3.iterator();
	
	private List g;
	private b.b.j f;
	private b.b.i h_2;
	transient private EntityResolver j;
	private String e;
	private b.b.h i = b.b.h.a();

	public final b.b.f a( String elementName, String publicId, String systemId ) {
		h_2 = i.a(elementName, publicId, systemId);
		return this;
	}
	
	protected final void a( int index, b.b.p child ) {
		if (child != null) {
			final b.b.f doc = child.j();
			if ((doc != null) && (doc != this)) {
				final String msg = new StringBuffer().append("The Node already has an existing document: ").append(doc).toString();
				throw new b.b.n(this, child, msg );
			}
			m().add(index, child);
			d(child);
		}
	}
	
	public final void a( b.b.h factory ) {
		this.i = factory;
	}

	public final void a( EntityResolver resolver ) {
		j = resolver;
	}
	
	public final b.b.j b( ) {
		return f;
	}
	
	protected final void b( b.b.p child ) {
		if (child != null) {
			final b.b.f doc = child.j();
			if ((doc != null) && (doc != this)) {
				String msg = new StringBuffer().append("The Node already has an existing document: ").append(doc).toString();
				throw new b.b.n(this, child, msg);
			}
			m().add(child);
			d(child);
		}
	}

	public final b.b.i c( ) {
		return h_2;
	}
	
	protected final void c( b.b.j element ) {
		this.f = element;
		element.a(this);
	}

	protected final boolean c( b.b.p child ) {
		if (child == f)
			f = null;
		if (m().remove(child)) {
			e(child);
			return true;
		} else {
			return false;
		}
	}

	public final Object clone( ) {
		z doc = (z) super.clone();
		doc.f = null;
		doc.g = null;
		doc.a((b.b.b_2) this);
		return doc;
	}
	
	public final void d( String encoding ) {
		this.e = encoding;
	}

	public final String l() {
		return e;
	}

	// Created on first use; the stored element goes in first.
    protected final List m( ) {
		if (g == null) {
			g = n();
			if (f != null)
				g.add(f);
		}
		return g;
	}
    
	protected final b.b.h q( ) {
		return i;
	}
    
}
