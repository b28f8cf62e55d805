package b.b.c;

public final class u extends r {

	private final n g;

	protected u(n map) {
		super(map);
		this.g = map;
	}

	protected final Object a() {
		return e;
	}
}
