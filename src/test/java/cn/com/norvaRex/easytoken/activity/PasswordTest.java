/*
 * Launches the tab host before each test and drives the start-up password tab (TokenPassword, cell
 * 2 of the top bar) and the set, change and delete screens it opens inside the host. Checks cover
 * toasts, dialogs, PWD_STATE and the stored password, and which tab buttons show. Two tests then
 * start SplashActivity with a launcher intent to see whether it asks PasswordLoginActivity for the
 * PIN. Because the login activity is built separately, its result is handed back to the splash
 * with receiveResult.
 */
package cn.com.norvaRex.easytoken.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start-up password: the tab, set, change, delete, and the start that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	TokenDatabase db;
	MainTabsActivity tabs;

	@Before
	public void setUp() throws Exception {
		db = new TokenDatabase(Host.setUp());
		tabs = (MainTabsActivity) Host.launch(a -> { });
	}

	@Test
	public void tabOffersSetWithoutPasswordAndChangeAndDeleteWithOne() {
		// With PWD_STATE 0 only the set button shows. After the state is set to 1 the tab is
		// tapped again, so the screen reads the new state and shows the change and delete row
		// instead.
		TokenPassword tab = tab();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tab2_b1).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.tab2_l1).getVisibility());
		db.setPwdState(1);
		tab = tab();
		assertEquals(View.GONE, tab.findViewById(R.id.tab2_b1).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tab2_l1).getVisibility());
		assertTrue(open(R.id.tab2_b2) instanceof DelPassWordActivity);
		assertTrue(open(R.id.tab2_b3) instanceof ChangePasswordActivity);
	}

	@Test
	public void setSavesTheFourDigitsAndReturnsToTheTab() {
		SetPasswordActivity set = (SetPasswordActivity) open(R.id.tab2_b1);
		// Four digits in one field move the focus on to the next field, and then to the confirm
		// button.
		type(set, R.id.tokenpassword_p0, "1357");
		assertTrue(set.secondPasswordEdit.isFocused());
		type(set, R.id.tokenpassword_p1, "1357");
		assertTrue(set.confirmButton.isFocused());
		tap(set, R.id.tokenpassword_qd);
		assertEquals("您的启动密码已设置成功！", shadowOf(dialog()).getMessage());
		assertEquals(1, db.getPwdState());
		assertEquals("1357", db.getPwd());
		ok();
		// The positive button returns to the tab, which now hides the set button.
		assertEquals(View.GONE, current().findViewById(R.id.tab2_b1).getVisibility());
	}

	@Test
	public void setRejectsEmptyShortAndDifferentEntries() {
		SetPasswordActivity set = (SetPasswordActivity) open(R.id.tab2_b1);
		type(set, R.id.tokenpassword_p0, "1357");
		// Checks run in order: an empty field first, then a length other than four, then a
		// mismatch.
		assertToast("请完成输入！", set, R.id.tokenpassword_qd);
		type(set, R.id.tokenpassword_p1, "135");
		assertToast("请输入四位密码！", set, R.id.tokenpassword_qd);
		type(set, R.id.tokenpassword_p1, "1358");
		assertToast("两次输入密码不同，请重新输入！", set, R.id.tokenpassword_qd);
		// A mismatch clears both fields and saves nothing.
		assertEquals("", text(set, R.id.tokenpassword_p0) + text(set, R.id.tokenpassword_p1));
		assertEquals(0, db.getPwdState());
	}

	@Test
	public void changeSavesTheNewPairAndClearsTheFields() {
		db.setPwdState(1);
		db.setPwd("1357");
		ChangePasswordActivity change = (ChangePasswordActivity) open(R.id.tab2_b3);
		type(change, R.id.changepw_p0, "1357");
		assertTrue(change.newPassword.isFocused());
		type(change, R.id.changepw_p1, "2468");
		assertTrue(change.confirmPassword.isFocused());
		type(change, R.id.changepw_p2, "2468");
		assertTrue(change.confirmButton.isFocused());
		tap(change, R.id.changepw_qd);
		assertEquals("您的启动密码已修改成功！", shadowOf(dialog()).getMessage());
		ok();
		assertEquals(1, db.getPwdState());
		assertEquals("2468", db.getPwd());
		assertEquals("", text(change, R.id.changepw_p0) + text(change, R.id.changepw_p1) + text(change, R.id.changepw_p2));
		assertTrue(current() instanceof TokenPassword);
	}

	@Test
	public void changeRejectsWrongOldAndOneEmptyNewAndCancelsOnBothEmpty() {
		db.setPwdState(1);
		db.setPwd("1357");
		ChangePasswordActivity change = (ChangePasswordActivity) open(R.id.tab2_b3);
		// A wrong old password clears all three fields.
		type(change, R.id.changepw_p0, "7531");
		type(change, R.id.changepw_p1, "2468");
		type(change, R.id.changepw_p2, "2468");
		assertToast("输入密码错误，请重新输入！", change, R.id.changepw_qd);
		assertEquals("", text(change, R.id.changepw_p0) + text(change, R.id.changepw_p1) + text(change, R.id.changepw_p2));
		type(change, R.id.changepw_p0, "1357");
		type(change, R.id.changepw_p1, "2468");
		assertToast("请完成输入！", change, R.id.changepw_qd);
		// Both new fields empty is not rejected: it cancels the password, setting PWD_STATE to 0.
		type(change, R.id.changepw_p1, "");
		tap(change, R.id.changepw_qd);
		assertEquals("您的启动密码已成功取消！", shadowOf(dialog()).getMessage());
		assertEquals(0, db.getPwdState());
		ok();
		assertEquals(View.VISIBLE, current().findViewById(R.id.tab2_b1).getVisibility());
	}

	@Test
	public void deleteTakesOnlyTheRightPasswordAndCancelsIt() {
		db.setPwdState(1);
		db.setPwd("1357");
		DelPassWordActivity del = (DelPassWordActivity) open(R.id.tab2_b2);
		// A wrong password clears the field and leaves PWD_STATE at 1.
		type(del, R.id.deletepw_p0, "1358");
		assertToast("输入密码错误，请重新输入！", del, R.id.deletepw_qd);
		assertEquals("", text(del, R.id.deletepw_p0));
		assertEquals(1, db.getPwdState());
		type(del, R.id.deletepw_p0, "1357");
		tap(del, R.id.deletepw_qd);
		assertEquals("您的启动密码已成功取消！", shadowOf(dialog()).getMessage());
		assertEquals(0, db.getPwdState());
		ok();
		assertEquals(View.VISIBLE, current().findViewById(R.id.tab2_b1).getVisibility());
	}

	@Test
	public void nextStartAsksForThePasswordSetAndNotAfterDelete() throws Exception {
		SetPasswordActivity set = (SetPasswordActivity) open(R.id.tab2_b1);
		type(set, R.id.tokenpassword_p0, "2580");
		type(set, R.id.tokenpassword_p1, "2580");
		tap(set, R.id.tokenpassword_qd);
		ok();
		Intent ask = Host.nextStarted(start());
		assertEquals(PasswordLoginActivity.class.getName(), ask.getComponent().getClassName());
		PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class, ask).setup().get();
		keys(login, "2580");
		// The right PIN ends the login with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		DelPassWordActivity del = (DelPassWordActivity) open(R.id.tab2_b2);
		type(del, R.id.deletepw_p0, "2580");
		tap(del, R.id.deletepw_qd);
		ok();
		// After the delete, the start goes straight to the tabs without asking.
		assertEquals(MainTabsActivity.class.getName(), Host.nextStarted(start()).getComponent().getClassName());
	}

	/** With PWD_STATE 1 the start asks for the PIN on the keypad; back ends the app. */
	@Test
	public void startUpPasswordGuardsTheStart() throws Exception {
		db.setPwdState(1);
		db.setPwd("2468");
		SplashActivity splash = start();
		Intent ask = Host.nextStarted(splash);
		assertEquals(PasswordLoginActivity.class.getName(), ask.getComponent().getClassName());
		PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class, ask).setup().get();
		keys(login, "13");
		// Two digits typed fill the first two of the four dots.
		assertEquals("2211", dots(login));
		ShadowToast.reset();
		keys(login, "59");
		assertEquals("密码输入错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		// The fourth wrong digit completes a wrong PIN (1359): a toast appears and all four dots
		// empty again.
		assertEquals("1111", dots(login));
		keys(login, "2468");
		assertTrue(login.isFinishing());
		// The login's result is handed to the splash, which then starts the tabs.
		shadowOf(splash).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(MainTabsActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());

		splash = start();
		ask = Host.nextStarted(splash);
		login = Robolectric.buildActivity(PasswordLoginActivity.class, ask).setup().get();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(splash).receiveResult(ask, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Back ends the login, and the splash finishes on that result too.
		assertTrue(login.isFinishing() && splash.isFinishing());
	}

	private static SplashActivity start() {
		return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** Taps the digits on the login keypad (1..9 at 0..8, 0 at 10). */
	private static void keys(PasswordLoginActivity login, String digits) {
		GridView pad = login.findViewById(R.id.passgrid);
		for (char c : digits.toCharArray()) {
			// Digits 1 to 9 sit at positions 0 to 8, so '5' is position 4; '0' is at 10, and
			// position 9 is never tapped.
			int pos = c == '0' ? 10 : c - '1';
			pad.performItemClick(pad.getAdapter().getView(pos, null, pad), pos, pos);
			idle();
		}
	}

	/** The four dots: 2 for a filled one (edit2), 1 for an empty one (edit1). */
	private static String dots(PasswordLoginActivity login) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4 })
			s.append(shadowOf(((ImageView) login.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.edit2 ? 2 : 1);
		return s.toString();
	}

	/** Taps the password tab and returns its screen. */
	private TokenPassword tab() {
		GridView bar = tabs.findViewById(R.id.gvTopBar);
		// Cell 2 of the top bar; the current child activity of the tab host is the password tab.
		bar.performItemClick(bar.getAdapter().getView(2, null, bar), 2, 2);
		idle();
		return (TokenPassword) current();
	}

	/** Taps a button of the password tab and returns the screen it opens. */
	private Activity open(int button) {
		tap(tab(), button);
		return current();
	}

	private Activity current() {
		// The tab host's current child, which changes as the tab's buttons open screens.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static String text(Activity screen, int field) {
		return ((EditText) screen.findViewById(field)).getText().toString();
	}

	private static void tap(Activity screen, int button) {
		screen.findViewById(button).performClick();
		idle();
	}

	private static void assertToast(String toast, Activity screen, int button) {
		// Resets the toast shadow first, so an earlier toast cannot satisfy the check.
		ShadowToast.reset();
		tap(screen, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		// Idling after the positive button lets the return to the tab run before the next check.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
