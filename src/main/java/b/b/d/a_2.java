package b.b.d;

public final class a_2 implements b_2 {

	private String	a	= null;
	private Object	b	= null;

	public final Object a() { return this.b; }

	public final void a(String className) {

		this.a = className;

		if (this.a != null)
			try { // 先用线程上下文类加载器加载并实例化
				this.b =
						Thread
								.currentThread()
								.getContextClassLoader()
								.loadClass(this.a)
								.newInstance();	
			} catch (Exception e) {
				try { // 失败时改用 Class.forName
					this.b = Class.forName(this.a).newInstance();
				} catch (Exception ignored) { // ignored
				}
			}
	}

}
