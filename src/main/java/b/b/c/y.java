package b.b.c;

public final class y extends ah {
	
	private b.b.j b;

	public y( String content ) {
		super(content);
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
