package cn.com.norvaRex.easytoken;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.com.norvaRex.easytoken.activity.MainTabsActivity;
import cn.com.norvaRex.easytoken.activity.SplashActivity;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityHistory;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import tokenserver.TokenServer;

/** The phone and the token platform for a run: the server stand-in, the SIM, the SD card and the network. */
public final class Host {
	/** The phone's IMEI: a new phone each test, so the stand-in's state for another test's serial number is not its own. */
	public static String imei;
	/**
	 * Fixed, so a SIM read through any TelephonyManager gives the same value.
	 */
	public static final String IMSI = "460001234567890";
	public static TokenServer server;

	/** Readies the phone; the app's calls to any host land on the server stand-in. */
	public static Application setUp() throws Exception {
		if (server == null) {
			server = TokenServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		server.setNewestVersion("1.0");
		// Static state outlives a test, so it is reset here.
		ActivityHistory.history.clear();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		// Granted before the app reads the device id.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// "86" and 13 digits make 15: a remainder of 42 gives "860000000000042".
		imei = String.format("86%013d", System.nanoTime() % 10_000_000_000_000L);
		shadowOf(tm).setDeviceId(imei);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		shadowOf(tm).setSubscriberId(IMSI);
		setNetwork(true);
		TokenDatabase db = new TokenDatabase(app);
		db.getWritableDatabase().execSQL("update T_INFO set SERV_URL=?", new Object[] { "http://127.0.0.1:" + server.port() });
		db.close();
		// Must run after the database work above, so the activity groups started later get the
		// patched package manager.
		answerSdkSandbox(app);
		return app;
	}

	/** Starts the app as the phone's launcher does and follows each activity it starts up to the tabs; returns the last one. */
	public static Activity launch(Consumer<Activity> onScreen) throws Exception {
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity screen = null;
		while (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Stops at the tabs; a screen that starts nothing within five seconds ends the loop
			// and is returned.
			next = screen instanceof MainTabsActivity ? null : nextStarted(screen);
			// Called after nextStarted, so the screen has had time to show its dialogs and toasts.
			onScreen.accept(screen);
		}
		return screen;
	}

	/** Lets the app's threads and the main looper run until the activity starts another one (or five seconds pass). */
	public static Intent nextStarted(Activity activity) throws InterruptedException {
		// 100 rounds of 50 ms give the five seconds.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	/** Lets the app's threads and the main looper run until the condition holds (ten seconds at most), then asserts it. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give the ten seconds; the condition is checked once more so a
		// timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the step with the token server out of reach: the proxy points at a port that nothing listens on. */
	public static <T> T unreachable(Callable<T> step) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 and closing again leaves a port that was free a moment ago.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			return step.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public static void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Robolectric's package manager has no answer for getSdkSandboxPackageName on SDK 35, which LocalActivityManager asks. */
	private static void answerSdkSandbox(Application app) throws Exception {
		// Set first, so the ActivityThread hands out the application's context.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", app.getBaseContext());
		Class<?> activityThread = Class.forName("android.app.ActivityThread");
		Object real = activityThread.getMethod("getPackageManager").invoke(null);
		// A second setUp finds its own proxy already installed and does not wrap it again.
		if (Proxy.isProxyClass(real.getClass()) && Proxy.getInvocationHandler(real).getClass().getEnclosingClass() == Host.class)
			return;
		Field field = activityThread.getDeclaredField("sPackageManager");
		field.setAccessible(true);
		Class<?> type = Class.forName("android.content.pm.IPackageManager");
		Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (method.getName().equals("getSdkSandboxPackageName"))
				return "com.android.sdksandbox";
			try {
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				// Rethrows the real cause, so callers see the same exception types as without the
				// proxy.
				throw e.getCause();
			}
		});
		field.set(null, proxy);
		// The application's package manager holds its own reference, so it is given the proxy as
		// well.
		Field mPM = ApplicationPackageManager.class.getDeclaredField("mPM");
		mPM.setAccessible(true);
		mPM.set(app.getPackageManager(), proxy);
	}

	/** An activity started inside an ActivityGroup has the group as its parent, as on the phone. */
	@Implements(Activity.class)
	public static class ParentShadow extends ShadowActivity {
		@RealObject Activity real;

		@Implementation
		protected Activity getParent() {
			Activity parent = super.getParent();
			// Falls back to the mParent field, which the LocalActivityManager sets on activities
			// it starts.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** The group's current activity is its LocalActivityManager's, as on the phone. */
	@Implements(ActivityGroup.class)
	public static class GroupShadow extends ShadowActivityGroup {
		@RealObject ActivityGroup real;

		@Implementation
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Every TelephonyManager (a tab's activity has its own) reads the phone's one SIM, as on the phone. */
	@Implements(TelephonyManager.class)
	public static class SimShadow extends ShadowTelephonyManager {
		@RealObject TelephonyManager real;

		@Implementation
		protected String getSubscriberId() {
			TelephonyManager sim = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// Only the application's manager keeps the stored value; the others ask it, and
			// calling it on itself would recurse.
			return real == sim ? super.getSubscriberId() : sim.getSubscriberId();
		}
	}
}
