/*
 * Generates one token's one-time password and shows it as digit images, along with the time it was
 * made for and a refresh countdown. onCreate needs an "appid" extra. It bumps the use count and
 * reads the token's length, seed, key, key type and the device id from TokenDatabase. It then
 * derives the key bytes, adds the stored clock offset to local time, picks the generator by key
 * type, draws each digit as a drawable level and starts a WheelotpCountdownRunnable thread. The
 * time button either opens UpdateTime or, in auto mode, runs a WheelotpTimeSyncRunnable thread;
 * fetchServerTime and applyServerTime fetch server time and store the new offset. The countdown
 * thread runs until onDestroy interrupts it.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.hex.ByteCodec;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.DigitSoundTask;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;
import com.pridarix.OtpGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class WheelotpActivity extends Activity implements View.OnClickListener  {

	private Button timeButton;
	/**
	 * Eight slots; only the first otpLength are drawn, and slots 6 and 7 are hidden when the
	 * length is not 8.
	 */
	ImageView[] digitViews=new ImageView[8];
	private ImageButton backButton;
	ImageButton audioButton;
    String seedKey;
	TextView countdownText;
	TextView timeText;
	private TextView titleText;
	/**
	 * Key slot passed to getKey; this is the only slot read.
	 */
	private String keyIndex="01";
	String appId, deviceImei,tdesKey, keyType, otpCode;
	private String appType;
	String serverTime = "";
	ProgressBar progressBar;
	private Thread syncThread;
	private Thread refreshThread;
	/**
	 * Number of seconds shown in the countdown text.
	 */
	int refreshSeconds=30;
	int refreshCounter=10000;
	int otpLength;
	/**
	 * Local seconds since the epoch plus the stored offset, i.e. the moment the password is
	 * computed for.
	 */
	long expireTime;
	TokenDatabase tokenStore;
	Handler handler;
	private String dialogOptions[] = { "令牌立即退订", "令牌保留到月底", "取消" };
	private String lastOtp;
	//Toast
	Toast toast;
	ProgressDialog progressDialog;
	
	
	@Override
	public void onClick(View v){
	  switch(v.getId()) {  
	  case R.id.tokenwheel_back:
		  //返回Token主界面
		  System.out.println("back+++++++++++++++++++++");
	      finish();
	      break;
	  case R.id.tokenwheel_audio: 
		  System.out.println("sendbroadcastwheel+++++++++++++++++++++"+audioButton.isClickable());
			 //输出读取动态口令的声音
		  if(otpCode != null && !otpCode.equals("")){ 
			  new DigitSoundTask(this).execute(otpCode);
		      }
		  break;
	  case R.id.tokenwheel_time:
		  // State 0 sends the user to manual calibration with this appId, state 1 syncs in the
		  // background, and any other value does nothing.
		  int state=tokenStore.getIsAutoGetTime();
		  if (state ==0){
			  Bundle bundle=new Bundle();
			   bundle.putString("appid", appId);
			   Intent intent = new Intent(this,UpdateTime.class);
	    		intent.putExtras(bundle);
	    		startActivity(intent);		    
		  }
		  else if(state==1){
			  progressDialog = new WheelotpLoadingDialog(this,this);
			  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			  progressDialog.setIndeterminate(false);
              progressDialog.setMessage("正在获取时间，请稍候...");
              progressDialog.setCancelable(false);
              progressDialog.show();
              syncThread = new Thread(new WheelotpTimeSyncRunnable(this));
              syncThread.start();
		  }     
		  break;
	  }

	}
	
	 
	/**
	 * Same request as UpdateTime.fetchServerTime. Returns true only for a 200 reply that parses,
	 * with field 7 stored in serverTime; every exception gives false.
	 */
	final Boolean fetchServerTime(){
		String serverUrl;
		InputStream inputStream = null;		
		Boolean isSuccessful=false;
		try {
			serverUrl = tokenStore.getServUrl() + "/sotpms_server/GetTime";
			System.out.println(serverUrl);
			HttpGet request = new HttpGet(serverUrl);
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();
			}
			if (inputStream == null || inputStream.toString().equals("")) {
				isSuccessful=false;
			} else {
				String[] fields=ResponseParser.parse(inputStream);
				inputStream.close();
				serverTime=fields[7];
				isSuccessful = true;
			}
		}

		catch (SocketException e) {
			e.printStackTrace();
			System.out.println("++++++++++++socketexception");
			isSuccessful=false;
		}

		catch (IOException e) {
			e.printStackTrace();
			isSuccessful=false;
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
			isSuccessful=false;
		}
		return isSuccessful;
	}

	// 将数字字符转换为对应的数值
	static int charToDigit(char digitChar){
		// Correct only for '0' to '9'; other characters give values outside 0–9, e.g. 'A' gives
		// 17.
		return digitChar - '0';
	}

	// 根据服务器时间（毫秒）计算并保存与本地时间的秒数差
	void applyServerTime(long serverTimeMillis){
		// Whole seconds are subtracted. Example: server 2,000,000,700 ms and local 2,000,003,000
		// ms give 2,000,000 − 2,000,003 = −3 s. The password already on screen is not recomputed
		// here.
		long diffTime = serverTimeMillis / 1000L - Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000L;
		tokenStore.updateSubTime(diffTime, appId);
		tokenStore.close();
		toast = Toast.makeText(getApplicationContext(),
				"OTP时间与后台时间同步成功\n当前系统时间误差为:" + diffTime + "s", Toast.LENGTH_LONG);
		toast.show();
	}

	void resetRefreshCounter(){
		refreshCounter = 10000;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tokenStore=new TokenDatabase(this);
		setContentView(R.layout.otp_layout);
		Bundle extras = getIntent().getExtras();
		//初始化进度条
		progressDialog = new WheelotpProgressDialog(this,this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置进度条的样式 
		progressDialog.setIndeterminate(false);//设置进度条是否不明确 
		progressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
		progressDialog.setMessage("请稍候...");
		//获得appid
		appId = extras.getString("appid");
		
		// Incremented each time this screen is created, before anything else is read.
		tokenStore.incrementUsedTimes(appId);
		otpLength=tokenStore.getOtpLength(appId);
		seedKey="98745612";
		countdownText = (TextView) findViewById(R.id.tv);
		timeText = (TextView) findViewById(R.id.tokenwheel_tv2);
		titleText = (TextView) findViewById(R.id.tokenwheel_title);
		progressBar=(ProgressBar) findViewById(R.id.progress_horizontal);
		timeButton = (Button) findViewById(R.id.tokenwheel_time);
		audioButton=(ImageButton)findViewById(R.id.tokenwheel_audio);
		backButton=(ImageButton)findViewById(R.id.tokenwheel_back);
		//引入动态口令图片元素
		digitViews[0]=(ImageView) findViewById(R.id.imageView_1); 
		digitViews[1]=(ImageView) findViewById(R.id.imageView_2); 
		digitViews[2]=(ImageView) findViewById(R.id.imageView_3); 
		digitViews[3]=(ImageView) findViewById(R.id.imageView_4); 
		digitViews[4]=(ImageView) findViewById(R.id.imageView_5); 
		digitViews[5]=(ImageView) findViewById(R.id.imageView_6);
		digitViews[6]=(ImageView) findViewById(R.id.imageView_7);
		digitViews[7]=(ImageView) findViewById(R.id.imageView_8);
		// Any length other than 8 hides the last two digits. The loop below still draws exactly
		// otpLength digits.
		if(otpLength!=8){
			System.out.println("otplength in WhellotpActivity:"+otpLength);
			digitViews[6].setVisibility(View.GONE);
			digitViews[7].setVisibility(View.GONE);
		}
		
		audioButton.setClickable(true);
		//设置播放声音视图的单击事件监听器 
		audioButton.setOnClickListener(this);
		//设置返回按钮单击事件监听器
		backButton.setOnClickListener(this);
		//设置时间按钮的单击事件监听器
		timeButton.setOnClickListener(this);
		//设置标题文字为token名称 
		titleText.setText(tokenStore.getAppName(appId));
		//得到token种子
		String seed = tokenStore.getSeed(appId);
		//得到token密钥
		String key = tokenStore.getKey(appId,keyIndex);
		//得到加密方式
		keyType = tokenStore.getKeyType(appId);
		//加密后的key
		tdesKey = TripleDesCipher.encrypt(key,seed).substring(0, 32);	
		// deviceImei holds the stored ICCID. Only key type 0 decodes it and passes it to the
		// generator.
		deviceImei=tokenStore.getIccid();
		appType = tokenStore.getAppType(appId);		
		tokenStore.close();
		handler = new WheelotpHandler(this);
		// Example: local time 1000 s and a stored offset of −3 give 997. That value is both the
		// generator input and the time shown below.
		expireTime = Calendar.getInstance().getTimeInMillis() / 1000 + tokenStore.getSubTime(appId);
		try {
		// tdesKey is the first 32 characters of the key encrypted with the seed. That substring
		// runs before this try, so a shorter result ends onCreate with an exception, while a
		// decode failure here is caught.
		byte[] keyBytes = ByteCodec.decode(tdesKey);
		// Key type selects the generator: 0 calls desEncryptOtp with the ICCID and
		// NetUtil.convertTime of the time, 1 calls hmacOtp with the raw seconds, and 2 calls
		// generateCode. Any other value leaves otpCode null, so the digit loop throws and the
		// catch skips drawing the digits and the time text.
		if(keyType.equals("0"))
			otpCode = OtpGenerator.desEncryptOtp(ByteCodec.decode(tdesKey),
				ByteCodec.decode(deviceImei),
				NetUtil.convertTime(expireTime),
				otpLength);
		else if(keyType.equals("1"))
			otpCode = OtpGenerator.hmacOtp(ByteCodec.decode(tdesKey),
					expireTime,
					otpLength);
		else if(keyType.equals("2"))
		{
			System.out.println("TEST:SM#++++++++++++++++++++++++++++++++++++++++++++++");
			otpCode = OtpGenerator.generateCode(Long.valueOf(1337305316), 
					Integer.valueOf(1),null,null,keyBytes,
					otpLength);
			System.out.println("TEST:pw made: "+(otpCode != null));
			System.out.println("TEST:SM#++++++++++++++++++++++++++++++++++++++++++++++");
			
			// Type 2 reads the clock again instead of reusing expireTime, so its input can be one
			// second later than the time shown.
			otpCode = OtpGenerator.generateCode(Long.valueOf(Calendar.getInstance().getTimeInMillis()/1000+tokenStore.getSubTime(appId)), 
					Integer.valueOf(1),null,null,keyBytes,
					otpLength);
		}
		System.out.println("imei read: "+(deviceImei != null)); // the IMEI and the password are secrets and are not printed
		System.out.println("time:"+expireTime);
		System.out.println("otplength:"+otpLength);
		System.out.println("keyType:"+keyType);
		
			System.out.println("Test:Tread:start+++++++++++++++++");
			tokenStore.close();
			lastOtp = otpCode;
			System.out.println("pw made: "+(lastOtp != null));  
			
			   // Each character becomes a digit and is shown as that image's drawable level 0–9;
			   // anything outside 0–9 shows level 0. A length above 8 would index past both
			   // arrays, and the catch below would handle it.
			   int[] code=new int[8];
				for(int i=0;i<otpLength;i++){
					code[i]=lastOtp.charAt(i)-'0';
					System.out.println("code["+i+"] read");
					System.out.println("imageview["+i+"]"+digitViews[i]);
		    	 	if(code[i]==0)
		    		digitViews[i].getDrawable().setLevel(0);
		    	 	else if(code[i]==1)
		    		digitViews[i].getDrawable().setLevel(1);
		    	 	else if(code[i]==2)
		    		digitViews[i].getDrawable().setLevel(2);
		    	 	else if(code[i]==3)
		    		digitViews[i].getDrawable().setLevel(3);
		    	 	else if(code[i]==4)	 
		    		digitViews[i].getDrawable().setLevel(4);
		    	 	else if(code[i]==5)
		    		digitViews[i].getDrawable().setLevel(5);
		    	 	else if(code[i]==6)
		    		digitViews[i].getDrawable().setLevel(6);
		    	 	else if(code[i]==7)
		    		digitViews[i].getDrawable().setLevel(7);
		    	 	else if(code[i]==8)
		    		digitViews[i].getDrawable().setLevel(8);
		    	 	else if(code[i]==9)
		    		digitViews[i].getDrawable().setLevel(9);
		    	 	else
		    	    digitViews[i].getDrawable().setLevel(0);		    	 	
				}
			// 设置动态密码输出框中时间
			DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			// expireTime is in seconds, so it is multiplied back to milliseconds and formatted in
			// the device's default time zone.
			timeText.setText(""+formatter.format(new Date(expireTime * 1000)));
			countdownText.setText("口令将在 " + refreshSeconds + " 秒后刷新！");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This is outside the try, so the countdown thread starts even when password generation
		// failed.
		refreshThread = new Thread(new WheelotpCountdownRunnable(this));
		refreshThread.start();
	}

	@Override
	protected void onDestroy() {
		// 中断刷新线程
        if (refreshThread != null) { 
        // The refresh thread is interrupted only here, not in onStop, so it keeps running while
        // the activity is stopped.
        refreshThread.interrupt(); 
        } 
		System.out.println("Test:Tread: onDestroy+++++++++++++++++");
		super.onDestroy();		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
	    tokenStore.close();
		super.onStop();
	}
	
}
