/*
 * Checks how the app starts: the splash screen's first-run fetch of the serial number and app
 * list, and what happens without an SD card. It also checks the version check with its update
 * download, a version check held up by a busy server, the first-time file setup and its failure,
 * and two database rules. Each test starts from Host.setUp and a fresh TokenDatabase. Most tests
 * drive SplashActivity or IntializeActivity with Robolectric and read the activity they start
 * through Host.nextStarted.
 */
package cn.com.norvaRex.easytoken.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	TokenDatabase db;

	@Before
	public void setUp() throws Exception {
		db = new TokenDatabase(Host.setUp());
	}

	@Test
	public void anUpgradeKeepsTheStartUpPassword() {
		// An upgrade from database version 1 to 2 must keep the stored password.
		db.setPwd("4321");
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertEquals("4321", db.getPwd());
	}

	@Test
	public void iccidIsTheImeiReadAsHexInDecimal() throws Exception {
		// The splash stores the ICCID during start; waiting for the next activity makes sure that
		// has happened.
		Host.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// The expected value reads the IMEI as a hexadecimal number and prints it in decimal,
		// zero-padded to 20 digits; an IMEI of "1F" would give eighteen zeros followed by 31.
		assertEquals(String.format("%020d", Long.parseLong(Host.imei, 16)), db.getIccid());
	}

	@Test
	public void firstRunFetchesSerialNumberAndAppListThenOpensTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The progress dialog is shown while the start-up request runs.
		assertEquals("正在获取初始化信息...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent next = Host.nextStarted(splash);
		assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
		// Besides the serial number, the first run stores the app list version and unpacks
		// pictures onto the SD card.
		assertTrue(db.getSeriesNo().length() > 15);
		assertEquals("2", db.getVersion());
		assertTrue(new File("/sdcard/EasyToken_GSTA/picture").list().length > 0);
	}

	@Test
	public void withoutSdCardTheStartAsksForOneAndEndsOnOk() {
		// Storage is marked unmounted before the splash is built, so its check fails at start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("请插入SD卡！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing OK finishes the splash without starting any screen.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsOfferedAndUpdateDownloadsThePackage() throws Exception {
		// With a stored serial number the splash goes on to the version check, where the server
		// reports 1.1 while the app is 1.0.
		db.setSeriesNo("860000000000000001");
		Host.server.setNewestVersion("1.1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The check runs off the main thread, so the test waits for the dialog to appear.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle());
		// The message names both versions, and each version is followed by more text.
		assertTrue(shadowOf(offer).getMessage().toString().matches("当前版本:1.0 .*发现新版本:1.1 .*"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting starts UpdateService and still opens the tabs.
		Intent update = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(MainTabsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Calling create and then startCommand runs the update service as a started service.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = null;
		// Polls up to 100 times at 50 ms, about five seconds, and idles the looper each time so
		// posted notification updates are applied. It stops once notification 0 reports that the
		// download is complete.
		for (int i = 0; i < 100 && done == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Notification shown = shadowOf(notifications).getNotification(0);
			if ("下载完成,点击安装。".equals(shadowOf(shown).getContentText()))
				done = shown;
		}
		assertTrue(done != null);
		// The package is saved under its version name in the APK folder on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "EasyToken_GSTA/APK/1.1.apk").length() > 0);
	}

	@Test
	public void sameVersionOrSkippingTheUpdateOpensTheTabs() throws Exception {
		db.setSeriesNo("860000000000000001");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// When the versions are equal, no offer is shown and the tabs open directly.
		assertEquals(MainTabsActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
		Host.server.setNewestVersion("1.1");
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining the offer opens the tabs without starting the update service.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedService());
	}

	@Test
	public void slowVersionCheckDoesNotHoldUpTheStart() throws Exception {
		db.setSeriesNo("860000000000000001");
		// The latch makes sure the helper thread holds the lock on Host.server before the splash
		// starts.
		CountDownLatch busy = new CountDownLatch(1);
		new Thread(() -> {
			// Holding the monitor of Host.server for three seconds stalls anything that
			// synchronizes on the same object during that time.
			synchronized (Host.server) {
				busy.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		busy.await();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Right after setup no activity has started yet, but Host.nextStarted still returns the
		// tabs while the lock is held elsewhere.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(MainTabsActivity.class.getName(), Host.nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void firstTimeSetupUnpacksTheFilesThenOpensTheTabs() throws Exception {
		File picture = new File("/sdcard/EasyToken_GSTA/picture/default.png");
		// The picture is deleted first, so its presence afterwards shows that setup wrote it.
		picture.delete();
		IntializeActivity setup = Robolectric.buildActivity(IntializeActivity.class).setup().get();
		Intent next = Host.nextStarted(setup);
		// progressDialog is a static field on IntializeActivity, so it can still be read after the
		// activity has moved on.
		assertEquals("正在初始化应用文件，请稍候...", shadowOf(IntializeActivity.progressDialog).getMessage());
		assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(picture.length() > 0);
	}

	@Test
	public void firstTimeSetupThatCannotWriteShowsAnErrorNotTheTabs() throws Exception {
		File picture = new File("/sdcard/EasyToken_GSTA/picture/default.png");
		picture.delete();
		// Putting a directory at the picture's path makes writing the file fail.
		picture.mkdirs();
		try {
			IntializeActivity setup = Robolectric.buildActivity(IntializeActivity.class).setup().get();
			// The failure is reported by a toast that appears asynchronously.
			Host.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("初始化应用文件失败！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(setup).getNextStartedActivity());
		} finally {
			// Removes the empty directory that mkdirs created, so later tests can write the
			// picture again.
			picture.delete();
		}
	}
}
