/*
 * Drives the settings tab inside a launched MainTabsActivity through TabsTest's launch, tab and
 * click helpers, and checks what each row does. The version and time switches write the database
 * and relabel their buttons, and the serial number is shown grouped. Binding asks for
 * confirmation, then sends an SMS whose destination depends on the SIM's subscriber ID; once the
 * test server has received that SMS, the tab shows the bound number. The static helpers grouped,
 * ok and bind are shared with other tests, and ok must run while the dialog it checks is the
 * latest one.
 */
package cn.com.norvaRex.easytoken.activity;

import static cn.com.norvaRex.easytoken.activity.TabsTest.click;
import static cn.com.norvaRex.easytoken.activity.TabsTest.launch;
import static cn.com.norvaRex.easytoken.activity.TabsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityHistory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The settings tab: its switches, the serial number and binding it to the phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Formats a serial number the way the settings row shows it: two leading spaces, then a hyphen
	 * after each of the first three 4-character groups, so 860000000000000001 becomes "
	 * 8600-0000-0000-000001". A value shorter than 12 characters does not match the pattern and
	 * only gets the spaces.
	 */
	static String grouped(String sn) {
		return "  " + sn.replaceFirst("(.{4})(.{4})(.{4})", "$1-$2-$3-");
	}

	/**
	 * Checks the latest dialog's message, presses its positive button and idles the main looper so
	 * the click handler and anything it posts have run before the caller continues. The cast fails
	 * if the latest dialog is not an AlertDialog.
	 */
	static void ok(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds on the settings tab with the SIM's IMSI; returns the number the bind SMS went to. */
	static String bind(MainTabsActivity tabs, String imsi) {
		SettingActivity settings = (SettingActivity) tab(tabs, 3);
		// The subscriber ID is set before the click because the bind destination is chosen from
		// it; null is allowed and is exercised by the prefix test.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
		click(tabs, settings.bindLayout);
		// The SMS is sent only after this cost notice is confirmed.
		ok("为确保天翼令牌安全使用，需发送一条短信(0.1元)将令牌与手机号进行绑定。");
		// After sending, the container is expected to have switched back to the first tab.
		assertEquals(MainActivity.class, TabsTest.current(tabs).getClass());
		// The SmsManager shadow keeps the most recent send, so each call checks only the SMS from
		// this bind.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("BDTEL" + settings.serialNumber, sms.getText());
		return sms.getDestinationAddress();
	}

	@Test
	public void versionAndTimeRowsToggleTheirSettingAndLabel() throws Exception {
		MainTabsActivity tabs = launch();
		SettingActivity settings = (SettingActivity) tab(tabs, 3);
		TokenDatabase db = settings.database;
		// On a fresh database the automatic version check is on and time calibration is manual.
		assertEquals("开", settings.versionButton.getText().toString());
		assertEquals("手动校准", settings.timeButton.getText().toString());
		click(tabs, settings.versionLayout);
		// Each click flips the stored flag between 0 and 1 and changes the label with it, so two
		// clicks per row return both rows to their defaults, as the last two asserts check.
		assertEquals(0, db.getIsAutoGetVer());
		assertEquals("关", settings.versionButton.getText().toString());
		click(tabs, settings.timeLayout);
		assertEquals(1, db.getIsAutoGetTime());
		assertEquals("自动校准", settings.timeButton.getText().toString());
		click(tabs, settings.versionLayout);
		click(tabs, settings.timeLayout);
		assertEquals("开", settings.versionButton.getText().toString());
		assertEquals("手动校准", settings.timeButton.getText().toString());
	}

	@Test
	public void bindSendsTheSerialNumberAndTheBoundSerialShowsBound() throws Exception {
		MainTabsActivity tabs = launch();
		SettingActivity settings = (SettingActivity) tab(tabs, 3);
		String sn = settings.serialNumber;
		// The serial number fetched on first launch is shown grouped, and the row still offers
		// binding.
		assertEquals(grouped(sn), settings.msisdnText.getText().toString());
		assertEquals("绑定手机", settings.bindButton.getText().toString());
		assertEquals("106900000000", bind(tabs, Host.IMSI));
		assertEquals("当前移动号码发送完毕", ShadowToast.getTextOfLatestToast());
		// The last history entry shows that the bind returned the user to the main screen.
		assertEquals("MainActivity", ActivityHistory.history.get(ActivityHistory.history.size() - 1));
		// Delivers the bind SMS to the test server as if it came from that phone number, so the
		// next GetMsisdn lookup for this serial number finds it.
		TabsTest.operatorReceives("13800138000", "BDTEL" + sn);
		// Reopening the settings tab triggers the lookup; asked records the requested URLs and
		// waits until there is at least one.
		List<String> asked = TabsTest.asked(() -> tab(tabs, 3));
		assertTrue(asked.toString(), asked.contains("http://203.0.113.8/sotpms_server/GetMsisdn?sn=" + sn));
		SettingActivity bound = (SettingActivity) TabsTest.current(tabs);
		// The lookup answer arrives off the main thread, so the test polls until the label changes
		// instead of asserting at once.
		Host.await(() -> "已绑定".equals(bound.bindButton.getText().toString()));
		assertFalse(bound.bindLayout.isClickable());
		// The bound number is persisted in the config shared preferences under numCode.
		assertEquals("13800138000", bound.getSharedPreferences("config", 0).getString("numCode", null));
		// Binding leaves both switches at their defaults.
		assertEquals("开", bound.versionButton.getText().toString());
		assertEquals("手动校准", bound.timeButton.getText().toString());
	}

	@Test
	public void theOperatorPrefixPicksTheBindNumber() throws Exception {
		MainTabsActivity tabs = launch();
		// These three IMSIs differ only in the two digits after 460. 02 and 01 lead to the
		// 12-digit bind number and 03 to the 11-digit one, and each produces its own toast.
		assertEquals("106900000000", bind(tabs, "460021234567890"));
		assertEquals("106900000000", bind(tabs, "460011234567890"));
		assertEquals("当前联通号码发送完毕", ShadowToast.getTextOfLatestToast());
		assertEquals("10659000000", bind(tabs, "460031234567890"));
		assertEquals("当前电信号码发送完毕", ShadowToast.getTextOfLatestToast());
		// A null subscriber ID gets the same bind number as the 03 prefix.
		assertEquals("10659000000", bind(tabs, null));
	}

	@Test
	public void missingSerialNumberAsksForTheNetworkThenFetchesIt() throws Exception {
		// the first run's serial number request (through the proxy) finds the token server out of reach, as does the settings tab's bind lookup
		SettingActivity settings = Host.unreachable(() -> (SettingActivity) tab(launch(), 3));
		// The tab's parent is the MainTabsActivity hosting it; it is recovered here because the
		// launch result was not kept.
		MainTabsActivity tabs = (MainTabsActivity) settings.getParent();
		assertEquals("开", settings.versionButton.getText().toString());
		assertEquals("未获取软件序列号！", settings.msisdnText.getText().toString());
		// With the network off, bind stops at the no-network dialog before asking about the serial
		// number.
		Host.setNetwork(false);
		click(tabs, settings.bindLayout);
		ok("当前无网络连接,请确保网络通畅。");
		Host.setNetwork(true);
		click(tabs, settings.bindLayout);
		// Accepting this dialog fetches the serial number now that the server is reachable, and
		// the row is then refreshed with it.
		ok("未获取到软件序列号,立即获取？");
		String sn = settings.database.getSeriesNo();
		// The fetched serial number has 18 characters.
		assertEquals(18, sn.length());
		assertEquals(grouped(sn), settings.msisdnText.getText().toString());
	}
}
