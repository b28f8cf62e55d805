/*
 * Hosts a web page for adding tokens and activates apps against the token server. onCreate must
 * run first. On an unbound device it stores the SIM subscriber ID in the config preferences. It
 * then loads the device identifier, server URL and serial number from TokenDatabase and installs
 * the static handler. addAppAndActivate records the app in T_APP if absent and starts a worker
 * thread, while activateApp sends the 3DES-encrypted identifier to the server and stores the
 * returned seed. onStop interrupts that thread and closes the database.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.hex.ByteCodec;
import cn.com.norvaRex.easytoken.util.AppConstants;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;

import java.io.InputStream;
import java.net.MalformedURLException;

public class AllToken extends Activity {

	WebView webView;
	String[] allIds;
	String[] usingIds;
	String appId;
	private String data;
	String tdesKey;
	/**
	 * Filled from TokenDatabase.getIccid() in onCreate, then hex-decoded and encrypted in
	 * activateApp.
	 */
	String imei;
	String serialNumber;
	private String serverUrl;
	String appMode;
	String otpType;
	String keyType;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String imsi;
	String pictureName;
	String seed;
	String appName;
	int seedType;
	String appType;
	int otpLength;
	TokenDatabase dbHelper;
	boolean bound;
	String feeCode;
	private final String errorPageUrl = "file:///android_asset/error-network.html";
	/**
	 * Static so helpers and worker tasks can post to it; it is null until onCreate assigns it, and
	 * each new AllToken replaces it.
	 */
	static Handler handler;
	Thread thread;
	ProgressDialog progressDialog;
	String keyIndex;
	Context context;

	/**
	 * Key index "01" and app type "0" are the defaults used by activateApp and addAppAndActivate;
	 * the fee code joins the two AppConstants codes with "*".
	 */
	public AllToken() {
		pictureName = "";
		keyIndex = "01";
		appName = "令牌";
		appType = "0";
		feeCode = AppConstants.mbCode + "*" + AppConstants.tdCode + "*jiaozhun";
	}

	final String readImsi() {
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		System.out.println("-----" + telephonymanager.getSubscriberId());
		return telephonymanager.getSubscriberId();
	}

	/**
	 * Throws NullPointerException if called before any onCreate has set handler.
	 */
	static void sendHandlerMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * Returns true only when the server answers result code "0" with a non-empty seed, which is
	 * then saved via initSeed. A "0" reply whose seed is empty or "null" just enables the app and
	 * still returns false. Any other code, any caught exception, or a reply with fewer than nine
	 * fields also returns false.
	 */
	final boolean activateApp() {
		boolean activated = false;
		tdesKey = dbHelper.getKey(appId, keyIndex);
		byte keyBytes[] = ByteCodec.decode(tdesKey);
		byte imeiBytes[] = ByteCodec.decode(imei);
		byte result[] = TripleDesCipher.encryptBytes(keyBytes, imeiBytes);
		String encryptedImei = new String(ByteCodec.encode(result)).toUpperCase();
		// For example, keyIndex "01" and ciphertext bytes 0xAB 0x01 give data "01AB01".
		data = keyIndex + encryptedImei;
		final String surl = serverUrl + "/sotpms_server/SOTPMSTSServer?msisdn=" + serialNumber
				+ "&appid=" + appId + "&optype=c&seedtype=0&clientmode=01&data=" + data;
		System.out.println("appid=" + appId);
		System.out.println("imei=" + imei);
		System.out.println("data=" + data);
		System.out.println("surl=" + surl);
		InputStream inputstream = null;
		try {
			inputstream = NetUtil.openStream(surl);
			String fields[] = ResponseParser.parse(inputstream);
			// Fields are positional: 2 is the result code, 3 the serial number and 8 the seed; a
			// shorter array throws and ends in the generic catch.
			String resultcode = fields[2];
			String sn = fields[3];
			String seedBack = fields[8];
			System.out.println("resultcode=" + resultcode);
			System.out.println("sn=" + sn);
			// the seed itself is a secret and is not printed
			System.out.println("seedBack received: " + (seedBack != null));
			if ("0".equals(resultcode)) {
				if (seedBack == null || seedBack.equals("")
						|| seedBack.equalsIgnoreCase("null")) {
					dbHelper.enableApp(appId);
					System.out.println("seedBack=");
				} else {
					dbHelper.initSeed(appId, seedBack);
					System.out.println("++++++++应用开通成功+++++++++");
					activated = true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (inputstream != null) inputstream.close(); } catch (Exception e) { }
		}

		return activated;
	}

	// Stores the app in T_APP if it is not known yet, then starts the matching worker thread.
	static void addAppAndActivate(AllToken token) {
		System.out.println("Test:++++ sendMsg(3)");
		// appId must be non-null, and allIds is re-read so the check sees current rows.
		String currentId = token.appId;
		token.allIds = token.dbHelper.getAllAppIds();
		System.out.println("appid: " + currentId + "\n string all id:" + token.allIds.length);
		String[] ids = token.allIds;
		boolean known = false;
		for (String id : ids) {
			System.out.println(id);
			if (currentId.equals(id)) {
				known = true;
				break;
			}
		}
		if (!known) {
			// Slots 9, 10 and 15 stay null; the picture path ends in pictureName, which is empty
			// by default.
			Object[] values = new Object[17];
			values[0] = token.appId;
			values[1] = token.appName;
			values[2] = token.otpLength;
			values[3] = token.otpType;
			values[4] = 0;
			values[5] = "/sdcard/EasyToken_GSTA/picture/" + token.pictureName;
			values[6] = token.keyType;
			values[7] = AppConstants.appKeys;
			values[8] = token.seedType;
			values[11] = 0;
			values[12] = 0;
			values[13] = token.feeCode;
			values[14] = token.appType;
			values[16] = token.appMode;
			token.dbHelper.insertRow("T_APP", values);
		}
		// Types "1" and "2" only load icons; any other value, including the default "0", runs
		// ActivationTask. The field keeps the newest thread for onStop.
		if (!token.appType.equals("1") && !token.appType.equals("2")) {
			token.thread = new Thread(new ActivationTask(token));
			token.thread.start();
		} else {
			token.thread = new Thread(new IconLoadTask(token));
			token.thread.start();
		}
	}

	/**
	 * Re-reads the active IDs on every call and returns false when none are active.
	 */
	static boolean isAppInUse(AllToken token, String id) {
		boolean found = false;
		token.usingIds = token.dbHelper.getActiveAppIds();
		System.out.println("appid: " + id + "\n string using id:" + token.usingIds.length);
		for (String usingId : token.usingIds) {
			System.out.println(usingId);
			if (id.equals(usingId)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_token);
		this.context = this;
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		bound = prefs.getBoolean("bind", false);
		// The IMSI is saved only while the device is unbound.
		if (!bound) {
			imsi = readImsi();
			editor = prefs.edit();
			editor.putString("imsi", imsi);
			editor.commit();
			System.out.println("存入sp的imsi为" + imsi);
		}
		findViewById(R.id.back_button_in_all_token).setOnClickListener(
				new AllTokenClickListener(this));
		dbHelper = new TokenDatabase(this);
		usingIds = dbHelper.getActiveAppIds();
		allIds = dbHelper.getAllAppIds();
		imei = dbHelper.getIccid();
		serverUrl = dbHelper.getServUrl();
		serialNumber = dbHelper.getSeriesNo();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://203.0.113.8/sotpcms/Add");
		System.out.println("url: http://203.0.113.8/sotpcms/Add");
		webView.setWebViewClient(new TokenWebViewClient(this));
		webView.setWebChromeClient(new TitleChromeClient(this));
		webView.requestFocusFromTouch();
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Assigned last, so a sendHandlerMessage call before this point would reach a null or
		// previous handler.
		handler = new ActivationResultHandler(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history only when there is history and a connected network;
		// otherwise this returns false, leaving the key unconsumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			boolean netAvailable = networkinfo != null
					&& networkinfo.isConnected();
			if (netAvailable) {
				System.out.println("Test++++++inweb++++++++");
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	protected void onResume() {
		// A fresh dialog is built on each resume; onStop cancels and drops it.
		progressDialog = new LoadingDialog(this, context);
		progressDialog.setTitle("正在加载......");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.onBackPressed();
		super.onResume();
	}

	protected void onStop() {
		// Interrupts the newest worker before closing the database.
		if (thread != null)
			thread.interrupt();
		dbHelper.close();
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		super.onStop();
	}

}
