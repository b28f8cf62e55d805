/*
 * Writes T_APP rows directly, launches the tab host and checks the token grid and the password
 * screens its cells open. Challenge and counter passwords appear in ChgOtpActivity, time passwords
 * in WheelotpActivity, and clock sync in UpdateTime. Each shown password is compared with the
 * value the generator methods compute from the same stored key, seed, ICCID and counter or time.
 * Digits are read as the levels of the digit ImageViews. Time checks scan a window of seconds
 * because the clock moves while the screen opens. Screens opened with open are kept in screens and
 * taken through pause, stop and destroy after each test.
 */
package cn.com.norvaRex.easytoken.activity;

import static com.pridarix.OtpGenerator.desEncryptOtp;
import static com.pridarix.OtpGenerator.generateCode;
import static com.pridarix.OtpGenerator.hmacOtp;
import static com.pridarix.OtpGenerator.longToBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.AppConstants;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The token tab's grid and the password screens its tokens open. */
@RunWith(RobolectricTestRunner.class)
public class OtpScreensTest {
	/**
	 * Gives the password for one second, so assertTimeOtp can try every second of a window.
	 */
	interface Otp {
		String at(long t) throws Exception;
	}

	TokenDatabase db;
	ActivityGroup tabs;
	/**
	 * Filled by open() and emptied of life by stopScreens; tab-host activities are not in it.
	 */
	final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		db = new TokenDatabase(Host.setUp());
	}

	@After
	public void stopScreens() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
	}

	/** A T_APP row in insertRow's order; STOP_DATE this month, so a state-2 token stays. */
	void token(String id, int len, int otpType, int state, String keyType, int used, int counter) {
		// The stop date is the year followed by Calendar's zero-based month, unpadded. In
		// insertRow's order, used sits at index 11 and counter at index 12; the grid ranks tokens
		// by used.
		Calendar c = Calendar.getInstance();
		db.insertRow("T_APP", new Object[] { id, "令牌" + id, len, otpType, state, "/sdcard/EasyToken_GSTA/picture/mail.png",
				keyType, AppConstants.appKeys, 0, "00112233445566778899AABBCCDDEEFF", 0, used, counter, "MB*TD*jiaozhun", "0",
				"" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH), "1" });
	}

	MainActivity grid() throws Exception {
		tabs = (ActivityGroup) Host.launch(a -> {});
		return (MainActivity) tabs.getLocalActivityManager().getActivity("MainActivity");
	}

	/**
	 * Returns the next started intent, or null when the tap only showed a dialog or toast.
	 */
	static Intent tap(MainActivity main, int cell) {
		main.gridView.performItemClick(null, cell, cell);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent next) throws Exception {
		// Builds the activity class the intent names, with that intent, and sets it up to resumed.
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		screens.add(c);
		return (T) c.get();
	}

	/** The screens' key: 3DES of the stored seed under the stored key, first 16 bytes. */
	byte[] key(String id) {
		// 32 hex characters parse to a 16-byte key.
		return HexFormat.of().parseHex(TripleDesCipher.encrypt(db.getKey(id, "01"), db.getSeed(id)).substring(0, 32));
	}

	byte[] iccid() {
		return HexFormat.of().parseHex(db.getIccid());
	}

	/** The visible digit views' levels. */
	static String shown(Activity screen, int firstDigit) {
		// The digit views are the siblings of the first one. Hidden views are skipped, so a
		// 6-digit token reads 6 characters even in an 8-slot row.
		ViewGroup row = (ViewGroup) screen.findViewById(firstDigit).getParent();
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i).getVisibility() == View.VISIBLE)
				digits.append(((ImageView) row.getChildAt(i)).getDrawable().getLevel());
		return digits.toString();
	}

	static String get(ChgOtpActivity screen, String challenge) {
		((EditText) screen.findViewById(R.id.tiaozhan_p0)).setText(challenge);
		screen.findViewById(R.id.tiaozhan_get).performClick();
		return shown(screen, R.id.imageView_in_cha);
	}

	static String click(Activity screen, int button) throws InterruptedException {
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// The button may answer from another thread, so this waits for the toast instead of only
		// idling.
		Host.await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static void assertTimeOtp(String shown, long from, long to, Otp otp) throws Exception {
		// Inclusive range; the first matching second passes, and none matching fails with the
		// range.
		for (long t = from; t <= to; t++)
			if (otp.at(t).equals(shown))
				return;
		fail(shown + " is no password of the seconds " + from + ".." + to);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	void serve(String url) {
		// With no where clause, every T_INFO row gets the URL.
		db.getWritableDatabase().execSQL("update T_INFO set SERV_URL=?", new Object[] { url });
	}

	/** SUB_TIME is the stand-in's clock (the phone's own) minus the phone's, and the toast says it. */
	void assertSynced(String says, String toast) {
		long sub = db.getSubTime("T1");
		assertTrue(sub <= 1 && sub >= -5); // the reply is handled a moment after the stand-in read its clock
		assertEquals(says + sub + "s", toast);
	}

	@Test
	public void gridShowsUsedTokensMostUsedFirstAndItsLastCellOpensAllToken() throws Exception {
		token("T2", 8, 3, 1, "0", 1, 0);
		token("T3", 6, 0, 3, "2", 7, 0);
		token("T4", 6, 4, 0, "1", 9, 0);
		MainActivity main = grid();
		assertArrayEquals(new String[] { "T3", "T2" }, main.appList);
		ViewGroup cell = (ViewGroup) main.gridView.getAdapter().getView(1, null, main.gridView);
		// Child 0 of a cell is the icon and child 1 is the name.
		assertEquals("令牌T2", ((TextView) cell.getChildAt(1)).getText().toString());
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable();
		assertEquals("/sdcard/EasyToken_GSTA/picture/mail.png", shadowOf(icon.getBitmap()).getCreatedFromPath());
		assertEquals(3, main.gridView.getAdapter().getCount());
		tap(main, 2);
		assertTrue(tabs.getLocalActivityManager().getActivity("AllToken") instanceof AllToken);
	}

	@Test
	public void tapWalksStateFourToThreeThenToOneOnceTheServerCharges() throws Exception {
		token("T2", 8, 3, 4, "0", 1, 0);
		MainActivity main = grid();
		assertNull(tap(main, 0));
		// A state-4 token shows the reply-SMS notice once and drops to state 3.
		assertEquals("应用开通成功！回复确认开通短信后正常使用！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(3, db.getOtpState("T2"));
		ShadowToast.reset();
		assertNull(tap(main, 0));
		// State 3 only toasts that the app is not charged and stays at 3.
		assertEquals("应用未计费,暂时无法使用", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db.getOtpState("T2"));
		// the platform subscribes T2 for this device, as AllToken's activation asks it to
		new URL(Host.server.address() + "/sotpms_server/SOTPMSTSServer?optype=c&appid=T2&msisdn=" + db.getSeriesNo()
				+ "&data=01" + TripleDesCipher.encrypt(db.getKey("T2", "01"), db.getIccid())).openStream().close();
		assertNull(tap(main, 0));
		assertEquals(1, db.getOtpState("T2"));
	}

	@Test
	public void usableTokenOpensTheScreenOfItsOtpTypeOrAsksToBindAChangedSim() throws Exception {
		// Type 4 opens WheelotpActivity without an otpType extra, so it reads back as -1. The
		// other types open ChgOtpActivity with the paired mode. States alternate between 1 and 2,
		// both usable, and used 9 - i keeps R0..R4 in cell order.
		int[] types = { 4, 3, 1, 0, 2 }, modes = { -1, 3, 1, 0, 0 };
		for (int i = 0; i < types.length; i++)
			token("R" + i, 6, types[i], 1 + i % 2, "1", 9 - i, 0);
		MainActivity main = grid();
		main.prefs.edit().putString("imsi", Host.IMSI).commit();
		for (int i = 0; i < types.length; i++) {
			Intent started = tap(main, i);
			assertEquals((i == 0 ? WheelotpActivity.class : ChgOtpActivity.class).getName(), started.getComponent().getClassName());
			assertEquals("R" + i, started.getStringExtra("appid"));
			assertEquals(modes[i], started.getIntExtra("otpType", -1));
		}
		// A stored IMSI unlike the phone's makes the tap ask to rebind instead of opening a
		// screen. Positive sends the BDTEL SMS and stores the phone's IMSI again.
		main.prefs.edit().putString("imsi", "460009999999999").commit();
		assertNull(tap(main, 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("检测到您的SIM卡已更换"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10650000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("BDTEL" + db.getSeriesNo(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(Host.IMSI, main.prefs.getString("imsi", null));
	}

	@Test
	public void challengePasswordIsOfThePaddedChallengeByKeyTypeAndEmptyShowsZeros() throws Exception {
		token("T2", 8, 3, 1, "0", 2, 0);
		token("T5", 6, 1, 1, "1", 1, 0);
		MainActivity main = grid();
		ChgOtpActivity des = open(tap(main, 0));
		// The challenge is zero-padded to 8 characters ("123" becomes "12300000"). Key type 0 uses
		// DES over the ICCID and those bytes.
		assertEquals(desEncryptOtp(key("T2"), iccid(), "12300000".getBytes(), 8), get(des, "123"));
		ChgOtpActivity hmac = open(tap(main, 1));
		// Key type 1 reads the 8 padded bytes as a long for HMAC, even for a 6-digit token.
		assertEquals(hmacOtp(key("T5"), ByteBuffer.wrap("45670000".getBytes()).getLong(), 6), get(hmac, "4567"));
		// An empty challenge shows all zeros, one per digit.
		assertEquals("000000", get(hmac, ""));
	}

	@Test
	public void counterPasswordMovesTheCounterOnAndCalibrateSendsItWhenOnline() throws Exception {
		token("T3", 6, 0, 1, "2", 2, 5);
		token("T6", 8, 2, 1, "0", 1, 9);
		MainActivity main = grid();
		ChgOtpActivity sm3 = open(tap(main, 0));
		// T3 starts at counter 5 and each get uses and advances it, so the second password is for
		// 6.
		assertEquals(generateCode(null, null, 5, null, key("T3"), 6), get(sm3, ""));
		assertEquals(generateCode(null, null, 6, null, key("T3"), 6), get(sm3, ""));
		Host.setNetwork(false);
		assertEquals("网络无连接，请检查您的网络。", click(sm3, R.id.tiaozhan_time));
		Host.setNetwork(true);
		assertEquals("校准应用成功！", click(sm3, R.id.tiaozhan_time));
		// After passwords for 5 and 6 the server holds "6" for this series number and app.
		assertEquals("6", Host.server.counterOf(db.getSeriesNo(), "T3"));
		ChgOtpActivity des = open(tap(main, 1));
		// Key type 0 counters go to DES as longToBytes(9) alongside the ICCID.
		assertEquals(desEncryptOtp(key("T6"), iccid(), longToBytes(9), 8), get(des, ""));
	}

	@Test
	public void timePasswordIsOfNowPlusSubTimeShownWithItsTimeAndRedrawnByTheCountdown() throws Exception {
		token("T1", 6, 4, 1, "1", 2, 0);
		token("T7", 8, 4, 2, "2", 1, 0);
		// SUB_TIME shifts the token clock: +120 s for T1 and -60 s for T7.
		db.updateSubTime(120, "T1");
		db.updateSubTime(-60, "T7");
		MainActivity main = grid();
		long from = now();
		WheelotpActivity hmac = open(tap(main, 0));
		assertTimeOtp(shown(hmac, R.id.imageView_1), from + 120, now() + 120, t -> hmacOtp(key("T1"), t, 6));
		// The time label is expireTime in seconds, formatted as HH:mm:ss.
		assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(hmac.expireTime * 1000)), hmac.timeText.getText().toString().trim());
		assertTrue(hmac.countdownText.getText().toString().matches("口令将在 \\d+ 秒后刷新！"));
		from = now();
		WheelotpActivity sm3 = open(tap(main, 1));
		// Key type 2 time passwords come from generateCode with the shifted second and a step of
		// 1.
		assertTimeOtp(shown(sm3, R.id.imageView_1), from - 60, now() - 60, t -> generateCode(t, 1, null, null, key("T7"), 8));
		String before = shown(hmac, R.id.imageView_1);
		// The new offset only shows up once the countdown redraws the password.
		db.updateSubTime(3600, "T1");
		from = now();
		hmac.refreshSeconds = 2; // two ticks before the countdown comes round, not thirty
		Host.await(() -> !shown(hmac, R.id.imageView_1).equals(before));
		assertTimeOtp(shown(hmac, R.id.imageView_1), from + 3600, now() + 3600, t -> hmacOtp(key("T1"), t, 6));
	}

	@Test
	public void aTokenRowKeepsTheKeyItIsGivenAndATimeOffsetPastTheIntRange() {
		Object[] row = new Object[17];
		row[0] = "T9";
		// The other columns stay null. The key column holds three comma-separated keys, and key
		// "01" is the second.
		row[7] = "A".repeat(32) + "," + "B".repeat(32) + "," + "C".repeat(32);
		db.insertRow("T_APP", row);
		assertEquals("B".repeat(32), db.getKey("T9", "01"));
		// Five billion is beyond int's 2,147,483,647 and must come back unchanged.
		db.updateSubTime(5_000_000_000L, "T9");
		assertEquals(5_000_000_000L, db.getSubTime("T9"));
	}

	@Test
	public void timeButtonSyncsWithTheServerOrOpensUpdateTimeWhichSyncsOrTakesAPickedTime() throws Exception {
		token("T1", 6, 4, 1, "1", 1, 0);
		db.updateSubTime(500, "T1");
		WheelotpActivity wheel = open(tap(grid(), 0));
		// With automatic time fetching off, the wheel's time button opens UpdateTime instead of
		// syncing.
		wheel.findViewById(R.id.tokenwheel_time).performClick();
		UpdateTime update = open(shadowOf(wheel).getNextStartedActivity());
		assertSynced("OTP时间与后台时间同步成功! 当前系统时间误差为:", click(update, R.id.updatetime_jz_auto));
		update.findViewById(R.id.updatetime_jz).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar chosen = Calendar.getInstance();
		// Two hours ahead on a 24-hour wrap, at minute 30; the picker sets only hour and minute.
		chosen.set(Calendar.HOUR_OF_DAY, (chosen.get(Calendar.HOUR_OF_DAY) + 2) % 24);
		chosen.set(Calendar.MINUTE, 30);
		chosen.set(Calendar.SECOND, 0);
		picker.updateTime(chosen.get(Calendar.HOUR_OF_DAY), 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long sub = db.getSubTime("T1"), late = now() + sub - chosen.getTimeInMillis() / 1000;
		assertTrue(late >= -1 && late < 70); // the token's clock now reads the chosen minute (the seconds are kept)
		// After the toggle, the wheel's time button syncs directly.
		db.toggleAutoGetTime();
		// Port 1 on the loopback address is unreachable, so the fetch fails and SUB_TIME keeps the
		// picked offset.
		serve("http://127.0.0.1:1");
		assertEquals("获取时间失败失败，可能是网络问题或服务器维护中，请稍后重试！", click(wheel, R.id.tokenwheel_time));
		assertEquals(sub, db.getSubTime("T1"));
		serve(Host.server.address());
		assertSynced("OTP时间与后台时间同步成功\n当前系统时间误差为:", click(wheel, R.id.tokenwheel_time));
	}

	@Test
	public void tokenScreensPrintNeitherThePasswordNorTheImei() throws Exception {
		token("T7", 8, 4, 1, "2", 2, 0);
		token("T6", 8, 2, 1, "0", 1, 9);
		MainActivity main = grid();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Everything the two screens print while opening is captured until System.out is restored
		// in finally.
		System.setOut(new PrintStream(log, true));
		String wheel, chg;
		try {
			wheel = shown(open(tap(main, 0)), R.id.imageView_1);
			chg = get(open(tap(main, 1)), "");
		} finally {
			System.setOut(out);
		}
		for (String secret : new String[] { wheel, chg, db.getIccid() })
			assertFalse(secret, log.toString().contains(secret));
	}

	@Test
	public void aServerTimeInTheNoonHourSyncsToNoon() throws Exception {
		token("T1", 6, 4, 1, "1", 1, 0);
		WheelotpActivity wheel = open(tap(grid(), 0));
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// the reply WheelotpTimeSyncRunnable hands the handler after fetchServerTime
		wheel.serverTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000").format(noon.getTime());
		wheel.handler.sendEmptyMessage(101);
		shadowOf(Looper.getMainLooper()).idle();
		// The stored offset must move the token clock to the given noon, within 2 seconds.
		assertTrue(Math.abs(noon.getTimeInMillis() / 1000 - now() - db.getSubTime("T1")) <= 2);
	}

	@Test
	public void audioButtonsSoundEachDigitOfTheShownPassword() throws Exception {
		token("T5", 6, 1, 1, "1", 2, 0);
		token("T7", 8, 4, 1, "2", 1, 0);
		MainActivity main = grid();
		ChgOtpActivity chg = open(tap(main, 0));
		String digits = get(chg, "42");
		chg.findViewById(R.id.tiaozhan_audio).performClick();
		assertTones(digits);
		WheelotpActivity wheel = open(tap(main, 1));
		wheel.findViewById(R.id.tokenwheel_audio).performClick();
		assertTones(shown(wheel, R.id.imageView_1));
	}

	static void assertTones(String digits) throws InterruptedException {
		// Tones may play off the main thread, so this waits until there is one per digit. Each
		// tone's type must equal its digit, and the shadow is reset for the next check.
		Host.await(() -> ShadowToneGenerator.getPlayedTones().size() >= digits.length());
		StringBuilder played = new StringBuilder();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones())
			played.append(tone.type());
		assertEquals(digits, played.toString());
		ShadowToneGenerator.reset();
	}
}
