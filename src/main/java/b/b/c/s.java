package b.b.c;

public final class s extends r {

	private final n g;

	protected s(n map) {
		super(map);
		this.g = map;
	}

	protected final Object a() {
		return d;
	}
}
