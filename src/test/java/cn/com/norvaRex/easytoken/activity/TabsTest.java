/*
 * Exercises MainTabsActivity's tab bar and the screens it hosts in its container: tab switching,
 * the two-press back exit, sub-screens and their back buttons, the help web page and the notices
 * page. The static helpers launch, tab, click, back and current are also used by SettingsTest.
 * Each helper performs an action and then idles the main looper, so the container has switched
 * before the hosted activity is read. operatorReceives registers a bind SMS with the test server,
 * and asked records the URLs the app requests by swapping the default ProxySelector for the length
 * of one step.
 */
package cn.com.norvaRex.easytoken.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityHistory;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The tabs, back and exit, help, about and the notices page. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	MainTabsActivity tabs;
	String sn;

	@Before
	public void setUp() throws Exception {
		tabs = launch();
		// The serial number stored during launch is used to build the expected URLs.
		sn = new TokenDatabase(tabs).getSeriesNo();
	}

	/** The README start. */
	static MainTabsActivity launch() throws Exception {
		Host.setUp();
		// Host.launch with an empty callback returns the started activity, which here is the tabs.
		return (MainTabsActivity) Host.launch(a -> {});
	}

	static Activity tab(MainTabsActivity tabs, int pos) {
		// Clicking grid item pos switches the container; the first test checks which screen each
		// of positions 0 to 3 opens.
		GridView bar = tabs.findViewById(R.id.gvTopBar);
		bar.performItemClick(bar.getChildAt(pos), pos, pos);
		return current(tabs);
	}

	static Activity click(MainTabsActivity tabs, View view) {
		view.performClick();
		return current(tabs);
	}

	static Activity back(MainTabsActivity tabs) {
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return current(tabs);
	}

	static Activity current(MainTabsActivity tabs) {
		// Idling first lets posted work run, so the current activity reflects the last action.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getCurrentActivity();
	}

	/** The operator receiving the phone's SMS from a phone number: handed to the stand-in. */
	static void operatorReceives(String from, String text) throws Exception {
		// Opening and closing the stream sends the GET request; the text is URL-encoded but the
		// number is not.
		new URL(Host.server.address() + "/sms?from=" + from + "&text=" + URLEncoder.encode(text, "UTF-8")).openStream().close();
	}

	/** The URLs the app asks for in the step (waiting for a first); those asked on the main thread, which the phone refuses, marked "main ". */
	static List<String> asked(Callable<?> step) throws Exception {
		// The original selector is kept so every lookup is still answered by it, and the finally
		// block restores it even if the step throws.
		ProxySelector net = ProxySelector.getDefault();
		// A Vector is used because the app may connect from background threads while the test
		// reads the list.
		List<String> urls = new Vector<>();
		Thread main = Thread.currentThread();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// URLs selected on the test's own thread get the prefix, so a contains check on
				// the bare URL fails if the app fetched it on the main thread.
				urls.add((Thread.currentThread() == main ? "main " : "") + uri);
				return net.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				net.connectFailed(uri, address, e);
			}
		});
		try {
			step.call();
			// Waits only for the first URL; once the selector is restored, later requests are no
			// longer recorded.
			Host.await(() -> !urls.isEmpty());
		} finally {
			ProxySelector.setDefault(net);
		}
		return urls;
	}

	/** Opens the notices tab and waits for its page. */
	MarketActivity notices() throws Exception {
		MarketActivity notices = (MarketActivity) tab(tabs, 1);
		// The page loads asynchronously, so this waits until the web view has a URL.
		Host.await(() -> shadowOf(notices.wv).getLastLoadedUrl() != null);
		return notices;
	}

	@Test
	public void tabIconsOpenTheirScreensInTheContainerAndHistory() {
		Class<?>[] screens = { MainActivity.class, MarketActivity.class, TokenPassword.class, SettingActivity.class };
		String[] names = { "MainActivity", "MarketActivity", "TokenPassword", "SettingActivity" };
		// Tabs are visited from last to first; each screen's decor view becomes the container's
		// first child and its name becomes the last history entry.
		for (int i = 3; i >= 0; i--) {
			Activity screen = tab(tabs, i);
			assertEquals(screens[i], screen.getClass());
			assertEquals(names[i], ActivityHistory.history.get(ActivityHistory.history.size() - 1));
			assertSame(screen.getWindow().getDecorView(), MainTabsActivity.container.getChildAt(0));
		}
	}

	@Test
	public void backOnATabAsksThenASecondBackWithinTwoSecondsExits() throws Exception {
		tab(tabs, 3);
		// The first back shows the exit toast; the test waits until exitPending clears, so the
		// next back counts as a first press again.
		back(tabs);
		assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
		Host.await(() -> !tabs.exitPending);
		back(tabs);
		// That back only shows a second toast, while a third back right after it finishes the
		// tabs.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(tabs.isFinishing());
		back(tabs);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void subScreensGoBackToTheScreenBefore() {
		Activity password = tab(tabs, 2);
		// Sub-screens open in the same container, and back returns to the screen that opened them.
		assertEquals(SetPasswordActivity.class, click(tabs, password.findViewById(R.id.tab2_b1)).getClass());
		assertEquals(TokenPassword.class, back(tabs).getClass());
		SettingActivity settings = (SettingActivity) tab(tabs, 3);
		TextActivity about = (TextActivity) click(tabs, settings.findViewById(R.id.settings_about));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about),
				((TextView) about.findViewById(R.id.text_tx1)).getText().toString());
		// The about screen shows the app's version name.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version1)).getText().toString());
		assertEquals(SettingActivity.class, click(tabs, about.findViewById(R.id.text_back)).getClass());
	}

	@Test
	public void helpLoadsTheRecommendPageAndItsBackGoesBackAPageThenAScreen() {
		SettingActivity settings = (SettingActivity) tab(tabs, 3);
		WebActivity help = (WebActivity) click(tabs, settings.findViewById(R.id.settings_help));
		ShadowWebView page = shadowOf(help.webView);
		// The help URL carries the serial number in its msisdn parameter, together with driver=1.
		String url = "http://203.0.113.8/sotpcms/easykey/recomment.jsp?msisdn=" + sn + "&driver=1";
		assertEquals(url, page.getLastLoadedUrl());
		// ShadowWebView keeps no history of its own, so entries are pushed by hand to mimic
		// navigation.
		page.pushEntryToHistory(url);
		// The app's client returns true for links within the help site.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(help.webView, "http://203.0.113.8/sotpcms/easykey/a.jsp"));
		page.pushEntryToHistory(page.getLastLoadedUrl());
		// With page history present, back goes back one page and stays on the help screen.
		assertSame(help, back(tabs));
		assertEquals(url, help.webView.getUrl());
		// A load error switches the view to the bundled network error page.
		page.getWebViewClient().onReceivedError(help.webView, -2, "unreachable", url);
		assertEquals("file:///android_asset/error-network.html", page.getLastLoadedUrl());
		LocalActivityManager group = tabs.getLocalActivityManager();
		group.dispatchStop(); // the app is left while the page loads, and left again after coming back
		// A page that finishes while the group is stopped, followed by two stop and resume cycles,
		// must leave the back button working, so it still returns to settings.
		page.getWebViewClient().onPageFinished(help.webView, url);
		group.dispatchResume();
		group.dispatchStop();
		group.dispatchResume();
		assertEquals(SettingActivity.class, click(tabs, help.findViewById(R.id.back_button_web)).getClass());
	}

	@Test
	public void noticesNameTheBoundPhoneAndTheSerialNumber() throws Exception {
		String base = "http://203.0.113.4:8081/sotpas/EasykeyNotice?";
		// Before binding, the notices URL has nothing after the '?' except the serial number part,
		// which starts with '&'.
		assertEquals(base + "&soft_sn=" + sn, shadowOf(notices().wv).getLastLoadedUrl());
		// After the bind SMS, reopening the tab asks GetMsisdn for this serial number and reloads
		// the page with the number.
		operatorReceives("13912345678", "BDTEL" + sn);
		List<String> asked = asked(this::notices);
		assertTrue(asked.toString(), asked.contains("http://203.0.113.8/sotpms/GetMsisdn?sn=" + sn));
		MarketActivity notices = (MarketActivity) current(tabs);
		ShadowWebView page = shadowOf(notices.wv);
		assertEquals(base + "msisdn=13912345678&soft_sn=" + sn, page.getLastLoadedUrl());
		// The page's own back button is hidden on the first page and shown after a link is
		// followed.
		assertEquals(View.INVISIBLE, notices.back.getVisibility());
		page.pushEntryToHistory(page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(notices.wv, page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(notices.wv, base + "id=7");
		assertEquals(View.VISIBLE, notices.back.getVisibility());
		page.pushEntryToHistory(base + "id=7");
		// With history present, back goes back one page; the page back button then hides again,
		// and a further back reaches the exit prompt.
		assertSame(notices, back(tabs));
		assertEquals(base + "msisdn=13912345678&soft_sn=" + sn, notices.wv.getUrl());
		click(tabs, notices.back);
		assertEquals(View.INVISIBLE, notices.back.getVisibility());
		back(tabs);
		assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
	}
}
