package b.b.c;

public final class w extends af {

	
	private b.b.j b;

	public w( b.b.r owner, String name ) {
		super(owner, name);
	}

	public final void a( b.b.j owner ) {
		b = owner;
	}

	public final void a( String name ) {
		this.a = name;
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
