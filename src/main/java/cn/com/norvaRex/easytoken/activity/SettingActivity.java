/*
 * Settings screen that shows the software serial number and two stored on/off options, automatic
 * version check and automatic time fetch. Tapping an option row flips its flag in TokenDatabase,
 * and refreshUi then runs SettingsRefreshTask on the UI thread to redraw. The bind row posts a
 * message code to SettingDialogHandler: 1 when no serial number is stored, 2 otherwise. Help and
 * About open WebActivity and TextActivity inside the parent ActivityGroup through
 * ActivityNavigator.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Created last in onCreate, so postMessage works only after onCreate has finished, as it does
	 * for clicks.
	 */
	private Handler messageHandler;
	LinearLayout versionLayout;
	LinearLayout timeLayout;
	LinearLayout bindLayout;
	Button versionButton;
	Button timeButton;
	private Button helpButton;
	private Button aboutButton;
	Button bindButton;
	TextView msisdnText;
	TokenDatabase database;
	SharedPreferences preferences;
	String numCode;
	String serialNumber;

	/**
	 * Only the what field is set; SettingDialogHandler decides what each code shows.
	 */
	private void postMessage(int type) {
		Message msg = new Message();
		msg.what = type;
		messageHandler.sendMessage(msg);
	}

	/**
	 * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise.
	 */
	private void refreshUi() {
		runOnUiThread(new SettingsRefreshTask(this));
	}

	/**
	 * Returns false when there is no active network, where getActiveNetworkInfo gives null, as
	 * well as when the network exists but is not connected.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// 判断网络是否已经连接
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		return isConnected;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_line4:
			// Only the stored flag changes here; the button's look is left to the refresh task.
			database.toggleAutoGetVer();
			refreshUi();
			break;
		case R.id.settings_line3:
			database.toggleAutoGetTime();
			refreshUi();
			break;
		case R.id.settings_bind1:
			// isEmpty treats both null and "" as no serial number, giving code 1.
			if (TextUtils.isEmpty(this.serialNumber))
				postMessage(1);
			else
				postMessage(2);
			break;
		case R.id.settings_help:
			Intent helpIntent = new Intent(this, WebActivity.class);
			new ActivityNavigator(helpIntent, (ActivityGroup) SettingActivity.this
					.getParent(), "WebActivity").launch();
			break;
		case R.id.settings_about:
			Intent aboutIntent = new Intent(this, TextActivity.class);
			Bundle extras = new Bundle();
			// A "text" value of 1 makes TextActivity show the about text together with the version
			// name.
			extras.putInt("text", 1);
			aboutIntent.putExtras(extras);
			new ActivityNavigator(aboutIntent, (ActivityGroup) SettingActivity.this
					.getParent(), "TextActivity").launch();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		numCode = preferences.getString("numCode", null);
		database = new TokenDatabase(this);
		msisdnText = (TextView) findViewById(R.id.settings_msisdn);
		versionButton = (Button) findViewById(R.id.settings_version_boolean);
		timeButton = (Button) findViewById(R.id.settings_time_boolean);
		helpButton = (Button) findViewById(R.id.settings_help);
		aboutButton = (Button) findViewById(R.id.settings_about);

		versionLayout = (LinearLayout) findViewById(R.id.settings_line4);
		timeLayout = (LinearLayout) findViewById(R.id.settings_line3);
		bindLayout = (LinearLayout) findViewById(R.id.settings_bind1);
		bindButton = (Button) findViewById(R.id.settings_bind);
		versionLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		// The serial number must be non-null, since its length is read straight away.
		serialNumber = database.getSeriesNo();
		System.out.println("PN:len=" + serialNumber.length());
		// Longer serials are shown as dashed groups of four, with the rest in the last group:
		// "1234567890123456" becomes "  1234-5678-9012-3456", and a 20-character serial ends with
		// an 8-character group.
		if (serialNumber.length() > 15) {
			msisdnText.setText("  " + serialNumber.substring(0, 4)
					+ "-" + serialNumber.substring(4, 8) + "-"
					+ serialNumber.substring(8, 12) + "-"
					+ serialNumber.substring(12));
		} else {
			msisdnText.setText("未获取软件序列号！");
		}
		// The buttons are made non-clickable so that taps fall through to the surrounding row
		// layouts, which hold the click listeners.
		versionButton.setClickable(false);
		timeButton.setClickable(false);
		helpButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		refreshUi();
		this.messageHandler = new SettingDialogHandler(this);
	}

	@Override
	protected void onStop() {
		database.close();
		super.onStop();
	}
}
