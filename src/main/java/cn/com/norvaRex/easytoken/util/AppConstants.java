package cn.com.norvaRex.easytoken.util;

/** Built-in apps: names[i] is an app id whose 3DES key (32 hex digits) is keys[i]. */
public class AppConstants {

	/**
	 * names and keys are parallel: keep them the same length and order, since
	 * NetUtil.indexOfName's result indexes both.
	 */
	public static final String[] names = { "00000001", "00000002" };

	public static final String[] keys = { "D620413900CB97F56ADBC05EC3758C09",
			"4FF3F327622BB19B4074C0068B2B8AF4" };

	/** The KEY that a new app's T_APP row gets: three 3DES keys (32 hex digits each, comma-separated) for key indexes 00, 01, 02. */
	public static final String appKeys = "21222324252627282122232425262728,31323334353637383132333435363738,41424344454647484142434445464748";

	/** Parts of the default fee code "mbCode*tdCode*jiaozhun": the seed-message prefix and the unsubscribe-SMS prefix. */
	public static final String mbCode = "MB";

	public static final String tdCode = "TD";
}
