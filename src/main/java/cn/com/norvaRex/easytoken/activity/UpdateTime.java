/*
 * Calibrates one token's clock offset against the server, either automatically or through a time
 * picker. onCreate needs an "appid" extra and opens TokenDatabase. The auto button shows a
 * progress dialog and starts a TimeSyncRunnable thread; fetchServerTime fills timeString from the
 * server reply, and saveTimeDiff stores the resulting offset in seconds for that appId. The manual
 * button opens a 24-hour TimePickerDialog preset to local time plus the stored offset, answered by
 * UpdateTimeSetListener. onStop interrupts the sync thread and closes the database.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/***
 * 功能：校准服务器和本地时间
 * 通过服务器时间和本地时间对比获得令牌的时间差
 *
 */

public class UpdateTime extends Activity implements View.OnClickListener{

	private Button autoButton;
	private Button manualButton;
	private ImageButton backButton;
	Toast toast;
	Handler handler;
	private Thread syncThread;
	String appId;
	TokenDatabase tokenStore;
	String timeString="";
	Calendar calendar;
	/**
	 * Static, so this one dialog reference is shared by every instance of the class rather than
	 * held per activity.
	 */
	static ProgressDialog progressDialog;
	//TimePikcerDialog类显示的设置时间和完成按钮的监听器 
	TimePickerDialog.OnTimeSetListener timeSetListener = new UpdateTimeSetListener(this);

	// 根据服务器时间（毫秒）计算并保存与本地时间的秒数差
	void saveTimeDiff(long serverTimeMillis){
		// Each time is cut to whole seconds before subtracting. Example: server 1,000,005,900 ms
		// and local 1,000,000,100 ms give 1,000,005 − 1,000,000 = 5 s. A negative result means the
		// server clock is behind the device.
		long diffTime = serverTimeMillis / 1000L - Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000L;
		tokenStore.updateSubTime(diffTime, appId);
		tokenStore.close();
		System.out.println("tempDiffTime:++++++++++++" + diffTime);
		toast = Toast.makeText(getApplicationContext(),
				"OTP时间与后台时间同步成功! 当前系统时间误差为:" + diffTime + "s", Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Returns true only after a 200 reply whose body ResponseParser splits into fields; index 7
	 * becomes timeString. Any exception returns false, including a reply with fewer than eight
	 * fields. Only a 5 s connect timeout is configured.
	 */
	final Boolean fetchServerTime(){	
		InputStream inputStream = null;
		String serverUrl;
		boolean isSuccessful=false;
		DefaultHttpClient httpClient = null;
		try {
			serverUrl = tokenStore.getServUrl() + "/sotpms_server/GetTime";
			System.out.println(serverUrl);
			HttpGet request = new HttpGet(serverUrl);
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();
			}
			if (inputStream == null || inputStream.toString().equals("")) {
				isSuccessful = false;
			}
			else{
				String[] fields=ResponseParser.parse(inputStream);
				inputStream.close();
				timeString=fields[7];
				isSuccessful=true;
			}
		}
		catch (SocketException e) {
			e.printStackTrace();
			System.out.println("++++++++++++socketexception");
			isSuccessful = false;
		}
		catch (IOException e) {
			e.printStackTrace();
			isSuccessful = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isSuccessful=false;
		}
		finally {
			if (httpClient != null) {
				// Shutting down the connection manager in finally releases the client's
				// connections whether the request succeeded or threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return isSuccessful;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.updatetime_back:
				finish();
				break;
			case R.id.updatetime_jz_auto:
				// Not cancelable, so the spinner stays on screen until code dismisses it after the
				// sync thread's work.
				progressDialog = new TimeProgressDialog(this,this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setIndeterminate(false);//设置进度条是否不明确 
				progressDialog.setMessage("正在获取时间，请稍候...");
				progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消 
				progressDialog.show();
				syncThread = new Thread(new TimeSyncRunnable(this));
				syncThread.start();
				break;
			case R.id.updatetime_jz:
				calendar=Calendar.getInstance(Locale.CHINA);
				//获得该标签的本地时间加上服务器与本地时间的秒数差获得服务器时间
				calendar.setTimeInMillis(calendar.getTimeInMillis()
						+ tokenStore.getSubTime(appId) * 1000L);
				new TimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show(); 
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.updatetime);
		tokenStore=new TokenDatabase(this);
		Bundle extras = getIntent().getExtras();
		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with an "appid" extra, as WheelotpActivity does.
		appId=extras.getString("appid");
		manualButton=(Button) findViewById(R.id.updatetime_jz);
		autoButton=(Button) findViewById(R.id.updatetime_jz_auto);
		backButton=(ImageButton) findViewById(R.id.updatetime_back);
		manualButton.setOnClickListener(this);
		autoButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		handler = new TimeSyncHandler(this);
	}



	@Override
	protected void onStop() {
		// interrupt only sets the thread's interrupt flag; the running TimeSyncRunnable ends early
		// only if it checks for that.
		if (syncThread != null) { 
            syncThread.interrupt(); 
        }
        tokenStore.close();
		super.onStop();
	}
	 
}
