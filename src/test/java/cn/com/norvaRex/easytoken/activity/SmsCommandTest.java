/*
 * Feeds hand-built SMS_RECEIVED broadcasts to the app and checks which ones it acts on. A reset
 * message from the platform number stores a new PIN and restarts the app through the splash and
 * password screens. A "j<app>@<counter>" message sets a counter token's counter and opens its
 * token screen, and anything else is either left for the phone's inbox or dropped. setUp registers
 * a priority-0 receiver as the inbox, so a body that reaches the inbox list was let through by the
 * app's receiver in the ordered broadcast. sms builds each broadcast from deliverPdu and idles the
 * main looper, so every receiver has run before the asserts.
 */
package cn.com.norvaRex.easytoken.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;

import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.AppConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {
	/**
	 * The sender the app treats as its platform, and the app ID of the counter token that
	 * addCounterToken inserts.
	 */
	static final String PLATFORM = "10690000000", COUNTER_APP = "20000003";
	Application app;
	TokenDatabase db;
	/** The bodies that reached the phone's own SMS inbox (a receiver of lower priority than the app's). */
	final List<String> inbox = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// A separate TokenDatabase on the prepared application reads what the app's receiver
		// writes.
		app = Host.setUp();
		db = new TokenDatabase(app);
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority 0 puts this receiver after any higher-priority receiver in the ordered
		// broadcast, so it sees only messages that were not aborted.
		filter.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Only the first PDU is decoded, because sms always sends exactly one.
				inbox.add(android.telephony.SmsMessage.createFromPdu(((byte[][]) intent.getSerializableExtra("pdus"))[0], "3gpp")
						.getDisplayMessageBody());
			}
		}, filter);
	}

	@Test
	public void resetSmsRestartsWithNoticeAndNextStartAsksTheNewPin() throws Exception {
		Activity tabs = Host.launch(a -> {});
		// Two rounds are run, so the second reset starts from the tabs reopened after the first
		// and shows that a later reset also takes effect.
		for (String pin : new String[] { "2468", "9013" }) {
			// Host.server.resetSms builds the reset text for a PIN; the app stores that PIN and
			// sets the password state to 1.
			sms(PLATFORM, Host.server.resetSms(pin));
			assertEquals(pin, db.getPwd());
			assertEquals(1, db.getPwdState());
			// The reset finishes the running tabs, and close runs the rest of their lifecycle
			// before the restart intent is read.
			assertTrue(tabs.isFinishing());
			close(tabs);
			Intent restart = Host.nextStarted(tabs);
			// The restart carries flag 111111, and the splash built from it shows the reset
			// notice.
			assertEquals(111111, restart.getIntExtra("flag", 0));
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
			// Dismissing the notice with its neutral button makes the splash request a PIN with
			// startActivityForResult.
			assertEquals("令牌保护密码重置成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
			PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class, ask).setup().get();
			// A wrong PIN only shows a toast, while the new PIN finishes the login screen.
			type(login, "1234");
			assertEquals("密码输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());
			type(login, pin);
			assertTrue(login.isFinishing());
			// Returns the login result to the splash, which then starts the tabs used by the next
			// round.
			shadowOf(splash).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
			tabs = Robolectric.buildActivity(MainTabsActivity.class, Host.nextStarted(splash)).setup().get();
		}
		// The app consumed both resets, so neither reached the inbox.
		assertEquals(0, inbox.size());
	}

	@Test
	public void counterSmsSetsCounterAndOpensTheTokenScreen() throws Exception {
		Host.launch(a -> {});
		addCounterToken();
		for (int counter : new int[] { 41, 7 }) {
			sms(PLATFORM, "j" + COUNTER_APP + "@" + counter);
			// The stored counter is the SMS value plus one: 41 gives 42, then the lower 7 gives 8,
			// so a smaller value still overwrites a larger one.
			assertEquals(counter + 1, counter());
			// The token screen is started from the application rather than an activity, so the
			// application shadow records it.
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(ChgOtpActivity.class.getName(), opened.getComponent().getClassName());
			ChgOtpActivity screen = Robolectric.buildActivity(ChgOtpActivity.class, opened).setup().get();
			// The screen opens for the token named in the SMS.
			assertEquals(COUNTER_APP, screen.appId);
		}
		assertEquals(0, inbox.size());
	}

	@Test
	public void otherSendersAndLettersReachTheInboxWhileAngleAndBrokenCommandsAreDropped() throws Exception {
		Host.launch(a -> {});
		addCounterToken();
		String reset = Host.server.resetSms("5555");
		// The same commands from a number other than the platform are ignored and reach the inbox.
		sms("13800000000", reset);
		sms("13800000000", "j" + COUNTER_APP + "@99");
		// A platform message whose first letter is not a known command also passes through to the
		// inbox.
		sms(PLATFORM, "hello");
		// A platform message starting with '<', a counter command without '@' and a bare "r1234"
		// are dropped, reaching neither the inbox nor the database.
		sms(PLATFORM, "<notice");
		sms(PLATFORM, "j" + COUNTER_APP);
		sms(PLATFORM, "r1234");
		assertEquals(Arrays.asList(reset, "j" + COUNTER_APP + "@99", "hello"), inbox);
		// Nothing changed: the PIN is still 1234, the state is 0, the counter is 0 and no screen
		// was opened.
		assertEquals("1234", db.getPwd());
		assertEquals(0, db.getPwdState());
		assertEquals(0, counter());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A subscribed counter token, as AllToken's addAppAndActivate and activation leave it. */
	private void addCounterToken() {
		// T_APP rows have seventeen columns here; the entries at indexes 9, 10 and 15 are left
		// null in the inserted row.
		Object[] row = new Object[17];
		row[0] = COUNTER_APP;
		row[1] = "令牌";
		row[2] = 6;
		row[3] = "0";
		row[4] = 0;
		row[5] = "/sdcard/EasyToken_GSTA/picture/game.png";
		row[6] = "2";
		row[7] = AppConstants.appKeys;
		row[8] = 1;
		row[11] = 0;
		row[12] = 0;
		row[13] = "KT03*QX03*jiaozhun";
		row[14] = "0";
		row[16] = "1";
		// The row is inserted first and initSeed then stores a seed for the same app ID.
		db.insertRow("T_APP", row);
		db.initSeed(COUNTER_APP, "00112233445566778899AABBCCDDEEFF");
	}

	private int counter() {
		// Assumes the token row exists; with no row, moveToFirst returns false and getInt throws.
		Cursor c = db.getReadableDatabase().rawQuery("select COUNTER from T_APP where APP_ID=?", new String[] { COUNTER_APP });
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}

	/** What the phone does with a finished activity: pause, stop and destroy it. */
	private static void close(Activity activity) {
		// Instrumentation is obtained by reflection from the activity thread, and the three calls
		// follow the order in which the system ends a finished activity.
		Instrumentation phone = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		phone.callActivityOnPause(activity);
		phone.callActivityOnStop(activity);
		phone.callActivityOnDestroy(activity);
	}

	private static void type(PasswordLoginActivity login, String pin) {
		GridView keypad = login.findViewById(cn.com.norvaRex.R.id.passgrid);
		// The keypad grid holds digits 1 to 9 at positions 0 to 8 and 0 at position 10, so "2468"
		// clicks positions 1, 3, 5 and 7.
		for (char d : pin.toCharArray())
			keypad.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		// Idles so the keypad's handling of the last digit, such as the wrong-PIN toast or
		// finishing, has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform's SMS as the phone hands it on: an ordered SMS_RECEIVED broadcast with its PDUs. */
	private void sms(String from, String body) {
		// The format extra names the PDU encoding alongside the pdus array.
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new byte[][] { deliverPdu(from, body) }).putExtra("format", "3gpp");
		// The broadcast is ordered so a higher-priority receiver can abort it before the inbox
		// receiver gets it.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 3GPP SMS-DELIVER PDU: no SMSC, international-less number, GSM 7-bit body (only '@' differs from ASCII here). */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A zero-length SMSC field means no service centre address is included.
		out.write(0);
		// First octet 0x04 marks an SMS-DELIVER with no more messages to send.
		out.write(0x04);
		// The address length counts digits, not bytes.
		out.write(from.length());
		// Address type 0x81 means unknown number type with the ISDN numbering plan.
		out.write(0x81);
		// An odd digit count is padded with F so the digits pair into whole bytes.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		// Protocol identifier 0, then data coding scheme 0, the GSM 7-bit default alphabet.
		out.write(0);
		out.write(0);
		// A seven-byte semi-octet service-centre timestamp whose last byte is the time zone.
		for (int i = 0; i < 7; i++)
			out.write(i == 6 ? 0x23 : 0x11);
		// The user data length counts septets, which here is one per character.
		out.write(body.length());
		// acc holds the bits not yet written and bits holds their count. Each character adds 7
		// bits at position bits, and every full byte is written low byte first. For "hi", 'h'
		// (0x68) gives 7 bits; then 'i' (0x69) shifted left by 7 completes byte 0xE8 and leaves
		// the 6 bits 0x34.
		int acc = 0, bits = 0;
		for (char c : body.toCharArray()) {
			acc |= (c == '@' ? 0 : c) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8)
				out.write(acc & 0xFF);
		}
		// Leftover bits go into a final, zero-padded byte.
		if (bits > 0)
			out.write(acc);
		return out.toByteArray();
	}
}
