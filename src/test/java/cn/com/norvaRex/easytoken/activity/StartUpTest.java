package cn.com.norvaRex.easytoken.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import cn.com.norvaRex.easytoken.Host;
import cn.com.norvaRex.easytoken.database.TokenDatabase;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	TokenDatabase db;

	@Before
	public void setUp() throws Exception {
		db = new TokenDatabase(Host.setUp());
	}

	@Test
	public void iccidIsTheImeiReadAsHexInDecimal() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(String.format("%020d", Long.parseLong(Host.IMEI, 16)), db.getIccid());
	}

	@Test
	public void firstRunFetchesSerialNumberAndAppListThenOpensTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("正在获取初始化信息...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent next = Host.nextStarted(splash);
		assertEquals(MainTabsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(db.getSeriesNo().length() > 15);
		assertEquals("2", db.getVersion());
		assertTrue(new File("/sdcard/EasyToken_GSTA/picture").list().length > 0);
	}
}
