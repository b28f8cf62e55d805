/*
 * Drives the token grid's long-press unsubscribe flow under Robolectric against Host's in-memory
 * token server. After each action it checks three things: the token's OTP state in TokenDatabase,
 * the server's seed and SSO-order records, and the grid's item count. Each test seeds T_APP rows
 * with token and launches the tabs activity. It then sets up server state through subscribe,
 * bindAndOrder or sms, and finally long-presses a token and confirms a dialog item with choose.
 * Toasts and the last SMS the app sent are checked as further outputs.
 */
package cn.com.norvaRex.easytoken.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.GridView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.AppConstants;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

/** Unsubscribing a token by a long press on the token grid. */
@RunWith(RobolectricTestRunner.class)
public class UnsubscribeTest {
	/**
	 * OK is awaited after an immediate unsubscribe, and KEPT after choosing to keep a token until
	 * month end.
	 */
	static final String OK = "应用退订成功！", KEPT = "应用已退订成功,仍将保留到月底";
	/**
	 * The server treats an SMS as an unsubscribe when its text ends with one of these ids.
	 */
	static final String BANK = "00000001", MAIL = "20000002", GAME = "20000003";
	TokenDatabase db;
	MainTabsActivity tabs;
	String sn, phone;

	/** A device and phone of its own for each test: the stand-in keeps its state for the whole run. */
	@Before
	public void setUp() throws Exception {
		db = new TokenDatabase(Host.setUp());
		// Built from the per-test IMEI, so each test's phone differs from the others.
		phone = "139" + Host.imei.substring(7);
	}

	@Test
	public void revokeNowEndsTheServerSubscription() throws Exception {
		// Subscribing first gives the server a seed to remove, so the later checks show the server
		// was actually asked.
		token(BANK, "0", "1", 0, null);
		db.enableApp(BANK);
		MainActivity main = launch();
		subscribe(BANK);
		longPress(BANK);
		assertEquals("要退订令牌" + BANK + "动态口令服务？", shadowOf(dialog()).getTitle());
		choose(0);
		awaitToast(OK);
		assertEquals(0, db.getOtpState(BANK));
		assertFalse(Host.server.subscribed(sn, BANK));
		// One grid item is left, against two when the token is kept until month end.
		assertEquals(1, main.gridView.getAdapter().getCount());
	}

	@Test
	public void keepToMonthEndEndsTheSsoOrderAndSuspendsTheToken() throws Exception {
		token(BANK, "0", "1", 0, null);
		db.enableApp(BANK);
		MainActivity main = launch();
		bindAndOrder(main);
		longPress(BANK);
		choose(1);
		awaitToast(KEPT);
		assertEquals(2, db.getOtpState(BANK));
		Calendar c = Calendar.getInstance();
		// The stop date is the year followed by Calendar's zero-based, unpadded month, so in
		// January the expected text is the year then "0".
		assertEquals("" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH), db.getStopDate(BANK));
		// The server ends the SSO order and every seed of a bound phone and its serial numbers in
		// one request (CommandID 3), so both of these turn false.
		assertFalse(Host.server.ssoOrdered(phone));
		assertFalse(Host.server.subscribed(sn, BANK));
		assertEquals(2, main.gridView.getAdapter().getCount());
	}

	@Test
	public void revokeWithoutNetworkOrWithCancelChangesNothing() throws Exception {
		token(BANK, "0", "1", 0, null);
		db.enableApp(BANK);
		bindAndOrder(launch());
		longPress(BANK);
		// Item 2 closes the dialog and shows no toast.
		choose(2);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(dialog().isShowing());
		Host.setNetwork(false);
		longPress(BANK);
		choose(1);
		Host.await(() -> "请确保您的网络通畅.".equals(shadowOf(dialog()).getMessage()));
		// With the network off, the error dialog appears and neither the local state nor either
		// server record changes.
		assertEquals(1, db.getOtpState(BANK));
		assertTrue(Host.server.ssoOrdered(phone) && Host.server.subscribed(sn, BANK));
	}

	@Test
	public void serverFailuresLeaveTheToken() throws Exception {
		token(BANK, "0", "1", 0, null);
		db.enableApp(BANK);
		MainActivity main = launch();
		// Nothing is subscribed, so the server has no seed to remove and reports a failure.
		longPress(BANK);
		choose(0);
		awaitToast("退订应用失败，可能是网络问题或服务器维护中，请稍后重试！");
		longPress(BANK);
		choose(1);
		awaitToast("退订失败,请稍候重试");
		// Only after the number is stored and the phone bound does the keep choice report KEPT;
		// with no SSO order or seed to end, the state stays 1 and both items remain.
		main.prefs.edit().putString("numCode", phone).commit();
		sms("BDTEL" + sn);
		longPress(BANK);
		choose(1);
		awaitToast(KEPT);
		assertEquals(1, db.getOtpState(BANK));
		assertEquals(2, main.gridView.getAdapter().getCount());
	}

	@Test
	public void outdatedTokenIsRemovedLocally() throws Exception {
		token(MAIL, "1", "2", 0, null);
		db.revokeApp(MAIL);
		MainActivity main = launch();
		longPress(MAIL);
		choose(0);
		awaitToast(OK);
		assertFalse(db.existsApp(MAIL));
		assertEquals(1, main.gridView.getAdapter().getCount());
		// No unsubscribe SMS is needed for a token marked revoked.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void uncheckedTokenPicksItsDialogByTheChargeStateAndCancelKeepsIt() throws Exception {
		token(MAIL, "1", "1", 0, null);
		token(GAME, "1", "2", 0, null);
		db.lockApp(MAIL);
		db.lockApp(GAME);
		launch();
		// Only MAIL gets a seed. The server's charge state has status 0 only when it holds a seed,
		// so the long press leaves MAIL at state 1 and GAME at state 3.
		subscribe(MAIL);
		longPress(MAIL);
		assertEquals(1, db.getOtpState(MAIL));
		// For MAIL, item 1 ends without a toast or an SMS.
		choose(1);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		longPress(MAIL);
		choose(0);
		assertSms("10650000002", "QX02" + MAIL);
		longPress(GAME);
		assertEquals(3, db.getOtpState(GAME));
		choose(1);
		awaitToast("取消操作");
		longPress(GAME);
		choose(0);
		awaitToast(OK);
		assertFalse(db.existsApp(GAME));
		// The last SMS is still MAIL's, so removing GAME sent none.
		assertEquals("QX02" + MAIL, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void logoutOfAnSmsTokenSendsTheUnsubscribeSms() throws Exception {
		token(MAIL, "1", "2", 0, null);
		db.enableApp(MAIL);
		MainActivity main = launch();
		// The phone is bound first so that the forwarded SMS matches: the server removes any seed
		// of the phone or its serial numbers whose app id ends the text.
		sms("BDTEL" + sn);
		subscribe(MAIL);
		longPress(MAIL);
		choose(0);
		awaitToast(OK);
		assertFalse(db.existsApp(MAIL));
		assertEquals(1, main.gridView.getAdapter().getCount());
		sms(assertSms("10650000001", "QX02" + MAIL));
		assertFalse(Host.server.subscribed(sn, MAIL));
	}

	@Test
	public void logoutOfAnotherTokenAsksTheServer() throws Exception {
		token(GAME, "2", "2", 0, null);
		db.suspendApp(GAME);
		MainActivity main = launch();
		subscribe(GAME);
		longPress(GAME);
		choose(0);
		awaitToast(OK);
		assertEquals(0, db.getOtpState(GAME));
		assertFalse(Host.server.subscribed(sn, GAME));
		assertEquals(1, main.gridView.getAdapter().getCount());
	}

	@Test
	public void monthEndEndsTokensKeptFromAnEarlierMonth() throws Exception {
		token(BANK, "0", "1", 0, null);
		db.suspendApp(BANK);
		launch();
		sms("BDTEL" + sn);
		// These rows are added after launch, at state 2 with a stop date, which is the state the
		// keep choice sets.
		token(MAIL, "1", "2", 2, "20001");
		token(GAME, "2", "2", 2, "20001");
		subscribe(MAIL);
		subscribe(GAME);
		GridView bar = tabs.findViewById(R.id.gvTopBar);
		// A click on the first top-bar item triggers the month-end handling that the awaits below
		// wait for.
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		Host.await(() -> db.getOtpState(GAME) == 0 && !db.existsApp(MAIL));
		assertFalse(Host.server.subscribed(sn, GAME));
		Host.await(() -> Arrays.equals(new String[] { BANK }, main().appList));
		sms(assertSms("10650000000", "QX02" + MAIL));
		assertFalse(Host.server.subscribed(sn, MAIL));
	}

	/**
	 * Values are positional and must follow T_APP's column order; only id, name, state, type, stop
	 * date and mode vary here.
	 */
	private void token(String id, String type, String mode, int state, String stopDate) {
		db.insertRow("T_APP", new Object[] { id, "令牌" + id, 6, 0, state, "/sdcard/none.png", "0", AppConstants.appKeys, 0, null, 0, 0, 0,
				"KT02*QX02*jiaozhun", type, stopDate, mode });
	}

	private MainActivity launch() throws Exception {
		tabs = (MainTabsActivity) Host.launch(a -> {});
		sn = db.getSeriesNo();
		// Clears toasts raised during startup so they cannot satisfy a later awaitToast.
		ShadowToast.reset();
		return main();
	}

	private MainActivity main() {
		// Looked up again on every call, since the tabs' LocalActivityManager holds the current
		// instance under this id.
		return (MainActivity) tabs.getLocalActivityManager().getActivity("MainActivity");
	}

	/** Activates id for this device at the stand-in as AllToken.activateApp does. */
	private void subscribe(String id) throws Exception {
		// The server answers 1 for an unknown serial number and 2 when data is not "01" plus the
		// ICCID form encrypted with key part 01. Only on 0 does it store a random seed under
		// serial/app.
		http("/sotpms_server/SOTPMSTSServer?optype=c&msisdn=" + sn + "&appid=" + id + "&data=01"
				+ TripleDesCipher.encrypt(db.getKey(id, "01"), db.getIccid()), null);
		assertTrue(Host.server.subscribed(sn, id));
	}

	/** The phone bound to the device (its BDTEL SMS), its number known to the app and the SSO product ordered. */
	private void bindAndOrder(MainActivity main) throws Exception {
		// The BDTEL SMS must come first: the server accepts CommandID 1 only for a phone already
		// bound to a serial number.
		sms("BDTEL" + sn);
		main.prefs.edit().putString("numCode", phone).commit();
		subscribe(BANK);
		http("/sotpms_server/GetSSOMessage", "<SSOMessage><SSOParas><SeqID>" + phone + "</SeqID><CommandID>1</CommandID><MSISDN>"
				+ phone + "</MSISDN></SSOParas></SSOMessage>");
		assertTrue(Host.server.ssoOrdered(phone));
	}

	private String http(String path, String body) throws Exception {
		// A non-null body makes this a POST, otherwise a GET. getInputStream throws on an error
		// status such as 404 or 500, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server.address() + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private void longPress(String id) {
		MainActivity main = main();
		// The id must appear in appList; its index is also its grid position, and a missing id
		// gives -1 and a null child.
		int pos = Arrays.asList(main.appList).indexOf(id);
		main.gridView.getOnItemLongClickListener().onItemLongClick(main.gridView, main.gridView.getChildAt(pos), pos, pos);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(int item) {
		AlertDialog dialog = dialog();
		// Resetting here means awaitToast sees only toasts raised by this choice.
		ShadowToast.reset();
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An SMS from the phone reaching the operator. */
	private void sms(String text) throws Exception {
		// Encoded so the text survives the server's query decoding.
		http("/sms?from=" + phone + "&text=" + URLEncoder.encode(text, "UTF-8"), null);
	}

	/** Checks the last SMS the app sent; returns its text. */
	private static String assertSms(String to, String text) {
		// This is null when the app sent nothing, which fails the check.
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(to, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
		return text;
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Polls via Host.await, since the toast may come from background work.
		Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

}
