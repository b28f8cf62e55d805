package b.b.c;

public final class x extends ag {
	
	private b.b.j b;

	public x( String name ) {
		super(name);
	}
	
    public final void a( b.b.j owner ) {
		b = owner;
	}
    
	public final boolean h( ) {
		return true;
	}

	public final b.b.j i( ) {
		return b;
	}

	public final boolean k() {
		return false;
	}
}
