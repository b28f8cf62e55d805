/*
 * Entry screen that decides how the app starts. A launch with extras only handles the "flag"
 * extra; otherwise initData loads settings from TokenDatabase into static fields, requires mounted
 * external storage and stores the IMEI as a padded decimal ICCID. It then either asks for the
 * startup password via PasswordLoginActivity or goes straight to onActivityResult. That method
 * either starts first-time initialisation on a thread, or optionally checks for a newer app
 * version off the main thread before opening MainTabsActivity. run() downloads the app list and
 * reports progress through the static SplashUpdateHandler.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.AppVersion;
import cn.com.norvaRex.easytoken.util.HttpFetcher;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.TokenGroup;
import cn.com.norvaRex.easytoken.util.TokenInfo;
import cn.com.norvaRex.easytoken.util.parser.AppListHandler;
import cn.com.norvaRex.easytoken.util.parser.ResponseListParser;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SplashActivity extends Activity implements Runnable {
	/**
	 * Static so that the static sendStatus can reach it; it must be set in onCreate before any
	 * status is sent.
	 */
	public static SplashUpdateHandler handler;
	/**
	 * Shared statically; initData replaces it with a new TokenDatabase on each normal launch.
	 */
	public static  TokenDatabase database;
	public static String dbVersion;
	private int loginMode;
	/**
	 * Copied from the auto-version flag; run() treats 0 as "skip the app list download".
	 */
	private static int updateState;
	private Intent launchIntent;
	private static String serverBaseUrl;
	private Thread initThread;
	public static String configValue;
	private static String imei;

	private static int splashDelay = 5000;
	/**
	 * run() sends 0 at its start and 3 on every path that ends it; what each code does is up to
	 * SplashUpdateHandler.
	 */
	private static void sendStatus(int type) {
		Message msg = new Message();
		msg.what = type;
		handler.sendMessage(msg);
		System.out.println("msg:" + msg);
	}

	/**
	 * Needs imei, which initData sets, to be filled first. The parsed response must have at least
	 * ten fields: field 9 "0" means success and field 3 is the serial number that gets stored. Any
	 * exception, including too few fields, leaves the result false.
	 */
	public static boolean requestSerialNumber() {
		boolean state = false;
		SplashActivity.serverBaseUrl = database.getServUrl();
		String surl = "http://203.0.113.4:8081/sotpas_server/GetSn?imei=" + imei;
		System.out.println("surl in splashActivity :" + surl);
		InputStream is;
		try {
			is = NetUtil.openStream(surl);
			if (is != null && !is.toString().equals("")) {
				String[] response;
				try {
					response = ResponseParser.parse(is);
				} finally {
					// Closed in finally, so the stream is released even when parsing throws.
					is.close();
				}
				String serverStatus = response[9];
				String serialNumber = response[3];
				if (serverStatus.equals("0")) {
					database.setSeriesNo(serialNumber);
					state = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}
	final void initData() {
		launchIntent = getIntent();
		database = new TokenDatabase(this);
		dbVersion = database.getVersion();
		updateState = database.getIsAutoGetVer();
		SplashActivity.serverBaseUrl = database.getServUrl();
		database.close();
		setTitle("动态口令");
		
		// Without mounted external storage, only the exit dialog is shown and start-up goes no
		// further.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this).setTitle("提示：").setMessage("请插入SD卡！").setPositiveButton(
					"确定", new SplashExitClickListener(
							this));
			dialog.create().show();
		}
		else {
			//获取IMEI
			try {
				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(TELEPHONY_SERVICE);
				imei = tm.getDeviceId();//取出IMEI号
				// A null or empty IMEI ends the activity after the toast.
				if (imei == null || imei.equals("")) {
					Toast.makeText(SplashActivity.this,
							"读取imei失败！", Toast.LENGTH_LONG)
							.show();
					finish();
					return;
				}
				System.out.println("imei:"+imei);
				// The IMEI is parsed as hexadecimal: "1A" gives 26, padded below to
				// "00000000000000000026". A non-hex value, or one too large for a long, throws
				// into the catch, so no ICCID is stored but start-up goes on to the password
				// check.
				String decImei=Long.valueOf(imei,16).toString();//16进制转换成10进制数字
				System.out.println("imei:"+decImei);
				while(decImei.length()<20)//左侧补0至20位
				{
					decImei="0"+decImei;
				}
				System.out.println("imei:"+decImei);
				database.setIccid(decImei);
				database.close();
			} catch (Exception e) {
				System.out.println("imeiError:"+e);
			}
			loginMode = database.getPwdState();//获取启动密码状态;
			database.close();
			// With state 1, PasswordLoginActivity's result returns under request code 0. Otherwise
			// onActivityResult is called directly with RESULT_OK and null data, so both routes
			// meet in one place.
			if(loginMode==1){//0不需要启动密码;1需要启动密码；
				startActivityForResult(new Intent(this, PasswordLoginActivity.class),0);
			}
			else{
				onActivityResult(0, Activity.RESULT_OK,null);
			}
		}
	}

	/**
	 * finish() keeps the splash screen out of the back stack.
	 */
	final void startMainTabs()
	{
		startActivity(new Intent(this.getApplication(), MainTabsActivity.class));
		finish();
	}

	private int newVersionCode = 0;
	String newVersionName = "";
	/**
	 * Does network I/O, so it is called only from a worker thread. The first entry of the parsed
	 * list is taken as the new version name; an empty list throws, which resets the name to "" and
	 * returns false.
	 */
	private boolean fetchNewVersion() {
		boolean success = false;
		try {
			String url = "http://203.0.113.8/sotpcms/GetProductVersion?productID=EasyToken_jttylp";
			StringBuffer versionListJson = HttpFetcher.fetch(url);
			List<String> versions = ResponseListParser.parse(versionListJson);
			newVersionName = versions.get(0);
			System.out.println("newVerName:" + newVersionName);
			success = true;
		} catch (Exception e) {
			newVersionName = "";
			Log.e("Update", String.valueOf(e.getMessage()));
		}
		return success;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 0: {
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				finish();
				break;
			case Activity.RESULT_OK:
				System.out.println("Test:+++++myDb.getPHONE_NO()="
						+ database.getSeriesNo());
				// An empty serial number means first-time set-up, so progress dialog 1 is shown
				// while SplashNextRunnable runs on its own thread.
				if (database.getSeriesNo().equals("")) {
					System.out.println("Test:+++++init();");
					showDialog(1);
					initThread = new Thread(new SplashNextRunnable(this));
					initThread.start();
				}
				else{
					int autoGetNewVersion = database.getIsAutoGetVer();
					if(autoGetNewVersion==1){
						System.out.println("this is in updateVersion");
						// The fetch runs on a worker thread, and its result is posted to
						// uiHandler, because the dialog and the activity start must happen on the
						// main thread.
						new Thread(() -> {
							boolean fetched = fetchNewVersion();
							uiHandler.post(() -> {
								if (fetched) {
									String currVerName = AppVersion
											.getVersionName(SplashActivity.this);
									System.out.println("vername"+":" + currVerName);
									// Any difference in version name, newer or older, leads to the
									// update prompt.
									if (!newVersionName.equals(currVerName)) {
										int currVerCode = AppVersion
												.getVersionCode(SplashActivity.this);
										String version = AppVersion
												.getVersionName(SplashActivity.this);
										StringBuffer sb = new StringBuffer();
										sb.append("当前版本:"); 
										sb.append(version);
										sb.append(" Code:"); 
										sb.append(currVerCode); 
										sb.append(", 发现新版本:"); 
										sb.append(newVersionName);
										sb.append(" Code:"); 
										sb.append(newVersionCode); 
										sb.append(", 是否更新?");
										AlertDialog.Builder dialog = new AlertDialog.Builder(
												SplashActivity.this)
												.setTitle("软件更新")
												.setMessage(sb.toString())
												.setPositiveButton(
														"更新",
														new SplashUpdateClickListener(
																this))
												.setNegativeButton(
														"暂不更新",
														new SplashSkipClickListener(
																this));
										dialog.create().show();
									} else {
										startMainTabs();
									}
								} else {
									startMainTabs();
									System.out.println("获取不到版本号 稍后处理。");
								}
							});
						}).start();
					}
					else{
						startMainTabs();
					}
					// Runs right after the worker thread starts, not after the version check ends.
					database.close();
				}
			// RESULT_OK falls through into default, which only breaks.
			default:
				break;
			}
		}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Created before anything else can call sendStatus.
		handler = new SplashUpdateHandler(this);
		launchIntent = getIntent();
		extras = launchIntent.getExtras();
		if(extras!=null){
			flag = extras.getInt("flag");
			Log.i("test", flag+"++++++++++++++++++++++++");
			// 111111 triggers the password-reset success dialog; any other flag value in extras
			// leaves the screen without running initData.
			if(flag==111111){
				flag = 0;
				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						"令牌保护密码重置成功！").setNeutralButton("确定", new SplashRetryClickListener(this)).create().show();
			}
		}
		else {
			flag=0;
			initData();
		}
	}

	int flag = 0;
	private Bundle extras = new Bundle();
	/**
	 * Created when the activity is constructed on the main thread, so posts through it run on the
	 * main looper.
	 */
	private Handler uiHandler = new Handler();



	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			System.out.println("in onCreatDialog");
			dialog = ProgressDialog.show(SplashActivity.this, null,
					"正在获取初始化信息...");
			break;
		default:
			break;
		}
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStop() {
		database.close();
		super.onStop();
	}
	/**
	 * Every path ends by sending status 3, including a missing stream and any exception.
	 */
	public void run() {
		sendStatus(0);
		try {
			if (updateState == 0) {// 不更新
				sendStatus(3);
			} else {
				String surl = serverBaseUrl + "/sotpcms/GetAppList";
				System.out.println(surl);
				InputStream is = NetUtil.openStream(surl);
				if ((is == null) || (is.toString().equals(""))) {
					sendStatus(3);
					return;
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				// This local handler hides the static field of the same name; sendStatus still
				// uses the static one.
				AppListHandler handler = new AppListHandler();
				try {
					parser.parse(is, handler);
				} finally {
					is.close();
				}
				TokenGroup appLists = handler.getTokenGroup();// 得到list
				List<TokenInfo> appList = appLists.getItems();
				String version = appLists.getName();
				System.out.println("version=" + version);
				System.out.println("versionleth=" + version.length());
				System.out.println("DBversion=" + database.getVersion());
				System.out.println("DBversionleth="
						+ database.getVersion().length());
				System.out.println("isequl"
						+ version.equals(database.getVersion()));
				if (version.equals(database.getVersion())) {// 当前数据库应用列表已是最新版本，不更新
					sendStatus(3);
				} else {
					// The new version is stored before the items are processed, so an error
					// part-way still marks this list as current and the next run skips it.
					database.setVersion(version);
					System.out.println("appList.size()="
							+ appList.size());
					if (appList.size() > 0) {
						for (TokenInfo item : appList) {
							String otpType = item.getOtpType();
							// Only OTP types "3" and "4" have icons handled.
							if (otpType.equals("3") || otpType.equals("4")) {
								String iconUrl = item.getIconUrl();
								System.out.println("id:" + item.getId()
										+ "Icon_url=" + iconUrl);
								if ((iconUrl == null) || (iconUrl.equals(""))
										|| (iconUrl.equals("null"))) {
									continue;
								}
								// The icon's last path segment becomes the local file name: an
								// iconUrl of "/img/a/b.png" gives
								// "/sdcard/EasyToken_GSTA/picture/b.png".
								String[] iconUrlParts = item.getIconUrl().split(
										"/");
								String picUrl = "/sdcard/EasyToken_GSTA/picture/"
										+ iconUrlParts[(iconUrlParts.length - 1)];
								System.out.println("pic_url:" + picUrl);
								// An app not yet in the database gets its icon downloaded whatever
								// the result. A known app downloads again only when its stored
								// path differs, and it is skipped if that download fails.
								if (!database.existsApp(item.getId())) {
									NetUtil.downloadFile(serverBaseUrl + "/sotpcms" + iconUrl, picUrl,
											"/sdcard/EasyToken_GSTA/picture");
								} else {
									String appid = item.getId();
									if (!database.getPicUrl(appid).equals(
											picUrl)) {
										if (!NetUtil.downloadFile(serverBaseUrl + "/sotpcms" + iconUrl,
												picUrl,
												"/sdcard/EasyToken_GSTA/picture")) {
											continue;
										}
									}
									// 应用信息，仅组装，未写入数据库
									Object[] appValues = new Object[14];
									appValues[0] = item.getId();
									appValues[1] = item.getName();
									// parseInt throws on a non-numeric field, which ends the whole
									// loop through the outer catch. Slots 7, 9, 10 and 13 stay
									// null.
									appValues[2] = Integer.parseInt(item.getOtpLength());
									appValues[3] = Integer.parseInt(item.getOtpType());
									appValues[4] = 0;
									appValues[5] = picUrl;
									appValues[6] = item.getKeyType();
									appValues[8] = Integer.parseInt(item.getSeedType());
									appValues[11] = 0;
									appValues[12] = item.getFeeCode();
								}
							}
						}
					}
					sendStatus(3);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendStatus(3);
		} catch (Exception e) {
			sendStatus(3);
			e.printStackTrace();
		}

	}
}
