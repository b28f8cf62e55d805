/*
 * Drives the add-token screen (AllToken) through Robolectric and checks what each activation
 * leaves behind. Each test opens AllToken from the token grid's last cell. It then feeds the
 * embedded web view a page title and an activation link, as if the user had tapped the page, and
 * answers the bind and confirmation dialogs. Results are checked in the dialogs, toasts, sent SMS,
 * shared preferences and T_APP rows. The tests share the tabs field, so openAdd reuses one
 * MainTabsActivity until a test sets it to null. Dialogs are read as the latest one shown, so each
 * step idles the main looper, and await polls for replies that arrive from background threads.
 */
package cn.com.norvaRex.easytoken.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.hex.ByteCodec;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;
import com.pridarix.OtpGenerator;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** AllToken: the catalogue page's links, binding, both activation paths and their errors, back. */
@RunWith(RobolectricTestRunner.class)
public class AddTokenTest {
	/**
	 * PHONE is the sender that deliverBindSms reports to Host.server and the number later expected
	 * in numCode. KEY01 is the hex key passed to TripleDesCipher.encrypt when the tests rebuild a
	 * stored seed or the password key.
	 */
	static final String PHONE = "13900000007", KEY01 = "31323334353637383132333435363738";
	TokenDatabase db;
	/**
	 * Stays null until openAdd launches the host; setting it back to null forces a fresh launch on
	 * the next openAdd.
	 */
	MainTabsActivity tabs;

	@Before
	public void setUp() throws Exception {
		// The database is opened on what Host.setUp returns, so the assertions read the rows and
		// series number the app itself writes.
		db = new TokenDatabase(Host.setUp());
	}

	@Test
	public void appFeeOneBindsActivatesOnTheServerAndOpensTheChallengePassword() throws Exception {
		AllToken add = openAdd();
		assertEquals("http://203.0.113.8/sotpcms/Add", shadowOf(add.webView).getLastLoadedUrl());
		// The icon is deleted first, so the exists check after activation shows the activation
		// fetched it.
		new File("/sdcard/EasyToken_GSTA/picture/mail.png").delete();
		tap("20000002", "企业邮箱");
		// The bind dialog comes first because no IMSI is stored in the preferences yet.
		assertEquals("为确保天翼令牌安全使用，需发送一条短信(0.1元)将令牌与手机号进行绑定。", message());
		click(BUTTON_POSITIVE);
		// Without this request Host.server never sees the bind SMS;
		// aPhoneNotBoundIsToldToBindAgain shows what happens then.
		deliverBindSms();
		assertEquals(Host.IMSI, add.prefs.getString("imsi", null));
		assertTrue(add.prefs.getBoolean("bind", false));
		assertEquals("确认开通企业邮箱的动态口令服务？", message());
		click(BUTTON_POSITIVE);
		await("令牌开通成功！");
		// Columns as built in row(); OTP_STATE is 1 after success, whereas the failed retry below
		// leaves 0 in the same place.
		assertEquals("企业邮箱|8|3|1|/sdcard/EasyToken_GSTA/picture/mail.png|0|0|KT02*QX02*jiaozhun|1|2", row("20000002"));
		assertTrue(new File("/sdcard/EasyToken_GSTA/picture/mail.png").exists());
		String seed = db.getSeed("20000002");
		// For this app the seed is stored exactly as the server issues it; the 20000003 test
		// instead expects it 3DES-encrypted under KEY01.
		assertEquals(Host.server.seedOf(db.getSeriesNo(), "20000002"), seed);
		// The success dialog's negative button starts ChgOtpActivity, which Host.nextStarted(add)
		// picks up.
		click(BUTTON_NEGATIVE);
		ChgOtpActivity otp = Robolectric.buildActivity(ChgOtpActivity.class, Host.nextStarted(add)).setup().get();
		((EditText) otp.findViewById(R.id.tiaozhan_p0)).setText("20240601");
		otp.findViewById(R.id.tiaozhan_get).performClick();
		// The key is 3DES of the seed under KEY01, cut to 32 hex characters, which is 16 bytes.
		byte[] k = ByteCodec.decode(TripleDesCipher.encrypt(KEY01, seed).substring(0, 32));
		// The DES password is computed over the ICCID and the typed challenge's bytes, with 8
		// digits as the row's OTP_LENGTH.
		assertEquals(OtpGenerator.desEncryptOtp(k, ByteCodec.decode(db.getIccid()), "20240601".getBytes(), 8), OtpScreensTest.shown(otp, R.id.imageView_in_cha));
		openAdd();
		assertArrayEquals(new String[] { "20000002" }, main().appList);
		// Two cells: the one activated token plus the trailing cell that opens AllToken.
		assertEquals(2, main().gridView.getAdapter().getCount());
		tap("20000002", "企业邮箱");
		// A second tap on an activated app shows a refusal instead of the bind or confirmation
		// dialog.
		assertEquals("已开通该令牌！", message());
	}

	@Test
	public void otherAppFeeSendsASeedAndTheSsoOrderThenTheGridOpensTheCounterPassword() throws Exception {
		openAdd();
		tap("20000003", "游戏账号");
		click(BUTTON_POSITIVE);
		deliverBindSms();
		click(BUTTON_POSITIVE);
		await("安全应用已开通成功！");
		// OTP_STATE is 4 here, not 1, so the first grid tap below shows the reply-SMS notice
		// instead of a password screen.
		assertEquals("游戏账号|6|0|4|/sdcard/EasyToken_GSTA/picture/game.png|2|1|KT03*QX03*jiaozhun|0|1", row("20000003"));
		assertEquals(PHONE, add().prefs.getString("numCode", null));
		assertTrue(Host.server.ssoOrdered(PHONE));
		String seed = db.getSeed("20000003");
		assertEquals(TripleDesCipher.encrypt(KEY01, Host.server.seedOf(PHONE, "20000003")), seed);
		click(BUTTON_POSITIVE);
		assertArrayEquals(new String[] { "20000003" }, main().appList);
		// Because the SSO order already reached the server, this tap moves the state from 4
		// straight to 1; OtpScreensTest shows the stop at 3 when it has not.
		main().gridView.performItemClick(null, 0, 0);
		assertEquals("应用开通成功！回复确认开通短信后正常使用！", message());
		assertEquals(1, db.getOtpState("20000003"));
		main().gridView.performItemClick(null, 0, 0);
		ChgOtpActivity otp = Robolectric.buildActivity(ChgOtpActivity.class, Host.nextStarted(main())).setup().get();
		otp.findViewById(R.id.tiaozhan_get).performClick();
		byte[] k = ByteCodec.decode(TripleDesCipher.encrypt(KEY01, seed).substring(0, 32));
		// A counter password for counter 0 with 6 digits, matching the new row's length.
		assertEquals(OtpGenerator.generateCode(null, null, 0, null, k, 6), OtpScreensTest.shown(otp, R.id.imageView_in_cha));
	}

	@Test
	public void aPhoneNotBoundIsToldToBindAgain() throws Exception {
		// A device id for which the activation finds no bound number: numCode is left at "0" and
		// nothing is stored. The first positive click sends the bind SMS, which is never delivered
		// here.
		phone().setDeviceId("860123456789099");
		openAdd();
		tap("00000001", "网上银行");
		click(BUTTON_POSITIVE);
		click(BUTTON_POSITIVE);
		await("手机号未与序列号绑定成功，请到设置界面重新绑定");
		assertEquals("0", add().prefs.getString("numCode", null));
		assertEquals(0, main().appList.length);
	}

	@Test
	public void noSimRefusesAndAChangedSimBindsAgainThenAsksDirectly() throws Exception {
		// A null subscriber id counts as no SIM: the tap ends in a toast and no dialog at all.
		phone().setSubscriberId(null);
		openAdd();
		tap("20000002", "企业邮箱");
		assertEquals("请检查sim卡!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		phone().setSubscriberId(Host.IMSI);
		openAdd();
		tap("20000002", "企业邮箱");
		click(BUTTON_POSITIVE);
		// Negative on the confirmation declines activation but keeps the binding just made.
		click(BUTTON_NEGATIVE);
		// A subscriber id different from the stored one brings up the changed-SIM bind prompt
		// instead of the confirmation.
		phone().setSubscriberId("460031234567890");
		openAdd();
		tap("20000002", "企业邮箱");
		assertEquals("检测到您的SIM卡已更换，为确保天翼令牌安全，需再次发送一条信息(0.1元)将令牌与手机号进行绑定。", message());
		click(BUTTON_POSITIVE);
		click(BUTTON_NEGATIVE);
		openAdd();
		tap("20000002", "企业邮箱");
		assertEquals("确认开通企业邮箱的动态口令服务？", message());
		// Sending the rebind SMS stored the new IMSI, which is why this tap asked directly.
		assertEquals("460031234567890", add().prefs.getString("imsi", null));
	}

	@Test
	public void aRefusedSeedFailsBackToTheStartAndARetryStoresTheAppOnce() throws Exception {
		Host.launch(a -> {});
		// With this device id the seed request is refused.
		phone().setDeviceId("860123456789055");
		openAdd();
		tap("20000002", "企业邮箱");
		click(BUTTON_POSITIVE);
		click(BUTTON_POSITIVE);
		await("应用开通失败，请检查网络连接，稍后重试！");
		click(BUTTON_POSITIVE);
		// Positive on the failure dialog restarts SplashActivity from the tabs and finishes
		// AllToken.
		assertEquals(SplashActivity.class.getName(), Host.nextStarted(tabs).getComponent().getClassName());
		assertTrue(add().isFinishing());
		// Cleared so that openAdd launches a fresh tab host for the retry.
		tabs = null;
		openAdd();
		tap("20000002", "企业邮箱");
		// The binding survived the restart, so the retry goes straight to the confirmation.
		assertEquals("确认开通企业邮箱的动态口令服务？", message());
		click(BUTTON_POSITIVE);
		await("应用开通失败，请检查网络连接，稍后重试！");
		// row() joins every matching row, so this single string proves the two failed attempts
		// left exactly one row, in state 0.
		assertEquals("企业邮箱|8|3|0|/sdcard/EasyToken_GSTA/picture/mail.png|0|0|KT02*QX02*jiaozhun|1|2", row("20000002"));
	}

	@Test
	public void noSerialNumberReportsTheFailedInitialisation() throws Exception {
		Host.unreachable(() -> {
			openAdd();
			// With the server unreachable no series number was fetched, and the activation reports
			// the failed initialisation.
			assertEquals("", db.getSeriesNo());
			tap("20000002", "企业邮箱");
			click(BUTTON_POSITIVE);
			click(BUTTON_POSITIVE);
			await("初始化信息失败，\n请检查网络是否通畅。");
			return null;
		});
	}

	@Test
	public void aSimOfAnotherOperatorStillSendsTheBindSmsAndAFailedNumberLookupFailsTheActivation() throws Exception {
		tabs = (MainTabsActivity) Host.launch(a -> {});
		// SettingsTest.bind stores another operator's IMSI and returns that operator's bind
		// number.
		assertEquals("10659000000", SettingsTest.bind(tabs, "460071234567890"));
		openAdd();
		tap("20000003", "游戏账号");
		click(BUTTON_POSITIVE);
		// The bind SMS for the tapped app still goes out, to a different destination than the one
		// deliverBindSms expects.
		assertEquals("10650000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		click(BUTTON_POSITIVE); // the activation asks for the phone number three seconds later
		Host.unreachable(() -> {
			// The server becomes unreachable only while waiting, so the delayed phone-number
			// lookup is the request that fails.
			await("应用开通失败，请检查网络连接，稍后重试！");
			return null;
		});
	}

	@Test
	public void backGoesBackInThePageWhileOnlineElseToTheTokenTab() throws Exception {
		AllToken add = openAdd();
		String page = "http://203.0.113.8/sotpcms/Add", detail = "http://203.0.113.8/sotpcms/Detail?appid=20000002";
		shadowOf(add.webView).pushEntryToHistory(page);
		// A detail link that is not an activation link is loaded in the web view itself.
		shadowOf(add.webView).getWebViewClient().shouldOverrideUrlLoading(add.webView, detail);
		assertEquals(detail, shadowOf(add.webView).getLastLoadedUrl());
		shadowOf(add.webView).pushEntryToHistory(detail);
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// While online, back steps the web view's history back and AllToken stays the current tab
		// activity.
		assertEquals(page, add.webView.getUrl());
		assertEquals(add, tabs.getCurrentActivity());
		shadowOf(add.webView).pushEntryToHistory(detail);
		Host.setNetwork(false);
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Offline, back switches to the token tab instead; the single goBack counted is the one
		// from the online press.
		assertEquals(main(), tabs.getCurrentActivity());
		assertEquals(1, shadowOf(add.webView).getGoBackInvocations());
	}

	/**
	 * Top-bar cell 0 shows the token tab, whose last cell opens AllToken. With an empty grid the
	 * count is 1, so last is 0. Dialog and toast shadows are reset so later checks only see what
	 * the test's own taps produce.
	 */
	AllToken openAdd() throws Exception {
		if (tabs == null)
			tabs = (MainTabsActivity) Host.launch(a -> {});
		((GridView) tabs.findViewById(R.id.gvTopBar)).performItemClick(null, 0, 0);
		int last = main().gridView.getAdapter().getCount() - 1;
		main().gridView.performItemClick(null, last, last);
		idle();
		ShadowDialog.reset();
		ShadowToast.reset();
		return add();
	}

	MainActivity main() {
		// Looks up the child activity by the id the tab host started it under; add() does the same
		// for "AllToken".
		return (MainActivity) tabs.getLocalActivityManager().getActivity("MainActivity");
	}

	AllToken add() {
		return (AllToken) tabs.getLocalActivityManager().getActivity("AllToken");
	}

	/** The page (titled with the app's name) hands its link to the app. */
	void tap(String appId, String title) {
		// The title comes first, so the dialogs the link raises can name the app.
		shadowOf(add().webView).getWebChromeClient().onReceivedTitle(add().webView, title);
		shadowOf(add().webView).getWebViewClient().shouldOverrideUrlLoading(add().webView, Host.server.addLink(appId));
		idle();
	}

	static ShadowTelephonyManager phone() {
		// The shadow of the application's TelephonyManager, so subscriber and device ids set here
		// are the ones the app reads.
		return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message() {
		// The empty-string prefix turns the dialog's CharSequence into a String, and into "null"
		// when there is no message.
		return "" + shadowOf(dialog()).getMessage();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		// Idling runs what the click posted to the main looper before the caller checks the next
		// dialog.
		idle();
	}

	/** The phone's SMS to the operator reaches the platform (the host's part). */
	void deliverBindSms() throws Exception {
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The bind SMS must go to the expected number and carry "BDTEL" followed by the series
		// number.
		assertEquals("106900000001", sms.getDestinationAddress());
		assertEquals("BDTEL" + db.getSeriesNo(), sms.getText());
		// Requests Host.server's /sms endpoint as if the operator forwarded the text from PHONE.
		new URL(Host.server.address() + "/sms?from=" + PHONE + "&text=" + sms.getText()).openStream().close();
	}

	/** Runs the app's threads and the looper until the dialog shows (ten seconds at most). */
	static void await(String message) throws InterruptedException {
		// At most 200 rounds of 50 ms. The sleep lets background threads answer, and the idle runs
		// what they posted. If the loop times out, the assert below reports the last message seen.
		for (int i = 0; i < 200 && !(dialog() != null && message.equals(message())); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(message, message());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's T_APP rows (a second row would follow the first). */
	String row(String appId) {
		// Ten columns joined with '|'. Several rows come back space-separated, and no row gives
		// "".
		try (Cursor c = db.getReadableDatabase().rawQuery("select APP_NAME||'|'||OTP_LENGTH||'|'||OTP_TYPE||'|'||OTP_STATE||'|'||PIC_URL"
				+ "||'|'||KEY_TYPE||'|'||SEED_TYPE||'|'||FEE_CODE||'|'||APP_TYPE||'|'||APP_MODE from T_APP where APP_ID=?", new String[] { appId })) {
			String rows = "";
			while (c.moveToNext())
				rows += c.getString(0) + " ";
			return rows.trim();
		}
	}
}
