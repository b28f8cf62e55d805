package b.b.d;

public interface b_2 {

	public abstract void a(String className);

	public abstract Object a();

}
