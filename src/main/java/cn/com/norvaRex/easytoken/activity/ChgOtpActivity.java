/*
 * Computes and shows a one-time password as digit images for the app record whose id arrives in
 * the intent. onCreate must run first: it loads the OTP length, key type, ICCID and seed from
 * TokenDatabase, then replaces the seed with the first 32 characters of its
 * TripleDesCipher.encrypt result. The get button computes the password from a typed challenge when
 * otpType is nonzero, or from the stored counter when it is zero; keyType "0", "1" or "2" picks
 * the OtpGenerator routine. The password field written there is read again by the audio button,
 * and the time button either posts a no-network message to mHandler or starts CorrectOtpThread.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.hex.ByteCodec;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.AppConstants;
import cn.com.norvaRex.easytoken.util.DigitSoundTask;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;
import com.pridarix.OtpGenerator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ChgOtpActivity extends Activity implements View.OnClickListener{
	private TextView title;

	private ImageButton backButton, audioButton;
	private Button  getButton, timeButton ;
	private EditText challengeEdit;
	String serialNumber;
	private String challenge, password;
	static ProgressDialog progressDialog ;
	/**
	 * Eight digit slots; showCode reads indexes 0 to otpLength-1, so otpLength must not exceed 8.
	 */
	private ImageView[] imageview = new ImageView[8];	//code_bg
	private String[] unsubscribeOptions = {"令牌立即退订", "令牌保留到月底", "取消"};
	private String keyType;
	private int otpLength;
	private int otpType; 
	int counter;
	TokenDatabase store;
	String appId;
	private String seed, appType, imei;
	private int builtInKeyIndex;
	Handler mHandler;
	/**
	 * Key type passed to store.getKey when appId is not one of the built-in names.
	 */
	private String defaultSeedType = "01";  
	Toast toast ;
	Message msg;
	
	/**
	 * Rows of 16 bytes, each opened by a newline and "0x" plus an offset zero-padded to 8 hex
	 * digits; 17 bytes give rows at 0x00000000 and 0x00000010.
	 */
	private  static String toHexDump(byte[] bytes) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0, offset = 0; i < bytes.length; i++) {
			if (i % 16 == 0) {// 通过 i%16=0生成偏移量
				String str = Integer.toHexString(offset);
				if (str.length() < 8) {
					for (int j = str.length(); j < 8; j++) {
						str = "0" + str;
					}
				}
				str = "0x" + str;
				sb.append("\n");
				sb.append(str);
				sb.append(" : ");
				offset += 16;
			}
			// Masking with 0xFF stops sign extension, so byte -1 prints as "ff" rather than
			// "ffffffff".
			String str = Integer.toHexString(bytes[i] & 0xFF);

			if (str.length() == 1) {
				str = "0" + str;
			}

			sb.append(str);
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * An empty pw becomes all zeros for lengths 8 and 6; pw must have at least otpLength
	 * characters.
	 */
	private void showCode(String pw) {
		if (pw.equals("")) {
			if (otpLength == 8) {
				pw = "00000000";
			} else if (otpLength == 6) {
				pw = "000000";
			}
		}
		int[] codes = new int[otpLength];
		for (int i = 0; i < otpLength; i++) {
			// Subtracting 48, the code of '0', turns a digit character into its value, e.g. '7'
			// (55) gives 7; the chain below then uses it as the drawable level, and any non-digit
			// shows level 0.
			codes[i] = pw.charAt(i) - 48;
			System.out.println("code[" + i + "] read"); // the password's digits are secrets and are not printed
			System.out.println("imageview[" + i + "]" + imageview[i]);
			if (codes[i] == 0) {
				imageview[i].getDrawable().setLevel(0);
			} else if (codes[i] == 1) {
				imageview[i].getDrawable().setLevel(1);
			} else if (codes[i] == 2) {
				imageview[i].getDrawable().setLevel(2);
			} else if (codes[i] == 3) {
				imageview[i].getDrawable().setLevel(3);
			} else if (codes[i] == 4) {
				imageview[i].getDrawable().setLevel(4);
			} else if (codes[i] == 5) {
				imageview[i].getDrawable().setLevel(5);
			} else if (codes[i] == 6) {
				imageview[i].getDrawable().setLevel(6);
			} else if (codes[i] == 7) {
				imageview[i].getDrawable().setLevel(7);
			} else if (codes[i] == 8) {
				imageview[i].getDrawable().setLevel(8);
			} else if (codes[i] == 9) {
				imageview[i].getDrawable().setLevel(9);
			} else
				imageview[i].getDrawable().setLevel(0);
		}
	}
	//隐藏键盘
	final void hideKeyboard() {
		// Nothing happens when no view has focus, since the window token comes from the focused
		// view.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tiaozhan_time:
		{
			System.out.println("http:count+++++++++++++++++++++");
            // A fresh Message on each press, because a Message already sent belongs to the queue
            // and cannot be sent again.
            msg = new Message();
			//进度条为可见
			progressDialog.show();
			//检查网络是否可连接
			ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);	
			NetworkInfo net = conn.getActiveNetworkInfo();
			//为false
			Boolean isAvailableNet = false;
			// The network counts as available only when there is an active network and it is
			// connected.
			if(net!=null&&net.isConnected()){
				isAvailableNet = true;
			}
			if(!isAvailableNet){
				// what 3 is the no-network case reported to mHandler; the dialog was already shown
				// above in both branches.
				msg.what = 3;
				mHandler.sendMessage(msg);
			}else{	
				CorrectOtpThread correctThread = new CorrectOtpThread(this);
			    correctThread.start();	
			}
		}
			break;
		case R.id.tiaozhan_back:
			hideKeyboard();
			this.finish();
			break;
		case R.id.tiaozhan_get:
			// Nonzero otpType is challenge mode and zero is counter mode, matching the layout
			// chosen in onCreate.
			if (otpType!=0) {
				challenge = challengeEdit.getText().toString();
				System.out.println("test chg++++++++++++++"+challenge);
				// An empty challenge shows all zeros instead of computing a password.
				if (0 < (challenge != null ? challenge.length() : 0)) {
				try {
					// Right-pads with '0' to at least 8 characters, so "123" becomes "12300000";
					// longer challenges are kept whole.
					while (challenge.length() < 8) {
						challenge = challenge + "0";
					}
					store.close();
					System.out.println("imei read: " + (imei != null)); // the IMEI and the password are secrets and are not printed
					System.out.println("seed len=" + seed.getBytes().length);
					System.out.println("keyType:" + keyType);
					System.out.println("chg:" + challenge);
					byte[] k = ByteCodec.decode(seed);

					// The challenge's character bytes are used, not its numeric value; keyType "1"
					// converts them with NetUtil.bytesToNumber.
					byte[] c = challenge.getBytes();

					System.out.println("C:" + toHexDump(c));
					// If keyType is none of "0", "1" or "2", password keeps its value from the
					// previous press.
					if (keyType.equals("0")) {
						password = OtpGenerator.desEncryptOtp(k, ByteCodec.decode(imei), c, otpLength);
						System.out.println("test in algorithm");
					} else if (keyType.equals("1")) {
						password = OtpGenerator.hmacOtp(k, NetUtil.bytesToNumber(c), otpLength);
						System.out.println("test in algorithm");
						} else if (keyType.equals("2")) {
						password = OtpGenerator.generateCode(null, null,null, this.challenge, k, otpLength);
						System.out.println("test in algorithm");
						}
					System.out.println("pw made: " + (password != null));
					//在令牌屏幕动态口令显示控件上显示动态口令
					showCode(password);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					System.out.println(e.toString());
				}
			}
			else showCode("");}
			else{
				System.out.println("imei read: " + (imei != null)); // the IMEI and the password are secrets and are not printed
				System.out.println("seed len=" + seed.getBytes().length);
				System.out.println("keyType:" + keyType);
					
				// A counter of -1 shows all zeros instead.
				counter = store.getCounter(appId);
				if (-1 != counter){          
				    try {
					byte[] k = ByteCodec.decode(seed);
					if (keyType.equals("0")) {
						// The DES variant takes the counter as bytes and the ICCID bytes, HMAC
						// takes the int, and generateCode gets it as its third argument with a
						// null challenge.
						password = OtpGenerator.desEncryptOtp(ByteCodec.decode(seed), ByteCodec.decode(imei),NetUtil.intToBytes(counter), otpLength);
						System.out.println("test in counter 1");
						System.out.println(ByteCodec.decode(seed));
					}else if (keyType.equals("1")) {
						password = OtpGenerator.hmacOtp(ByteCodec.decode(seed),counter, otpLength);
						System.out.println("test in counter 2");
					}else if (keyType.equals("2")) {
						password = OtpGenerator.generateCode(null, null,counter, null, k, otpLength);
						System.out.println("test in counter 3");
					}
					System.out.println("pw made: " + (password != null));
					//在令牌屏幕动态口令显示控件上显示动态口令
					showCode(password);
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}else{showCode("");}
			}
			 break;
		case R.id.tiaozhan_audio:
			System.out.println("sendbroadcast+++++++++++++++++++++"+audioButton.isClickable());
			// Plays only a non-empty password already computed by the get button.
			if(password!=null&&!password.equals("")&&audioButton.isClickable()){
				new DigitSoundTask(this).execute(password);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = new TokenDatabase(this);
		setContentView(R.layout.otp_layout1);
		Bundle extras = getIntent().getExtras();
		appId = extras.getString("appid");
		this.otpType = extras.getInt("otpType");
		// Each opening of this screen counts one use of the app.
		store.incrementUsedTimes(appId);
		store.dumpApp(appId);
		this.serialNumber = store.getSeriesNo();
		this.otpLength = store.getOtpLength(appId);
		title = (TextView) findViewById(R.id.tiaozhan_title);	//title
		challengeEdit = (EditText) findViewById(R.id.tiaozhan_p0);	//挑战码
		timeButton = (Button) findViewById(R.id.tiaozhan_time);	//校时
		getButton = (Button) findViewById(R.id.tiaozhan_get);	//获取动态密码
		audioButton = (ImageButton) findViewById(R.id.tiaozhan_audio);	//播放动态密码
		backButton = (ImageButton) findViewById(R.id.tiaozhan_back);	//返回

		//事件监听
		audioButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		getButton.setOnClickListener(this);
		this.audioButton.setClickable(true);
		imageview[0] = (ImageView) findViewById(R.id.imageView_in_cha);
		imageview[1] = (ImageView) findViewById(R.id.imageView1);
		imageview[2] = (ImageView) findViewById(R.id.imageView2);
		imageview[3] = (ImageView) findViewById(R.id.imageView3);
		imageview[4] = (ImageView) findViewById(R.id.imageView4);
		imageview[5] = (ImageView) findViewById(R.id.imageView5);
		imageview[6] = (ImageView) findViewById(R.id.imageView6);
		imageview[7] = (ImageView) findViewById(R.id.imageView7);
		if(this.otpType!=0){
			System.out.println("test in get_token otpType!=0 before");
			timeButton.setVisibility(View.INVISIBLE);
			getButton.setBackgroundResource(R.drawable.input_challenge);
			System.out.println("test in get_token otpType!=0");
		}else {
			challengeEdit.setVisibility(View.GONE);
			getButton.setBackgroundResource(R.drawable.get_token);
			getButton.setHeight(45);
			getButton.setWidth(160);
			System.out.println("test in get_token else");
		}
		// Any length other than 8 hides the last two slots, so a 6-digit code uses slots 0 to 5.
		if (otpLength != 8) {
			System.out.println("otplength in init:" + otpLength);
			imageview[6].setVisibility(View.GONE);
			imageview[7].setVisibility(View.GONE);
		}
		//挑战码设置
		challengeEdit.setHint("请输入挑战码");
		title.setText(store.getAppName(appId));
		seed = store.getSeed(appId);
		// -1 means appId has no built-in key, so the stored key of defaultSeedType is used.
		builtInKeyIndex = NetUtil.indexOfName(appId);
		String sessionKey = builtInKeyIndex != -1 ? AppConstants.keys[builtInKeyIndex]
				: store.getKey(appId, defaultSeedType);
			// substring requires the encrypted result to be at least 32 characters long.
			seed = TripleDesCipher.encrypt(sessionKey, seed).substring(0,
					32); 
		// The imei field holds the ICCID read from the store.
		imei = store.getIccid();
		appType = store.getAppType(appId);
		keyType = store.getKeyType(appId);
		// A spinner that cannot be cancelled; it is shown when the time button is pressed.
		progressDialog=new ChgOtpProgressDialog(this, ChgOtpActivity.this);		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");
		store.close();
		// Created last; the time button needs it in the no-network case.
		mHandler = new ChgOtpResultHandler(this);
	}

	@Override
	protected void onDestroy() {
				super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is only logged, and default handling still runs.
			if(keyCode ==KeyEvent.KEYCODE_BACK){
				System.out.println("test key++++++++++++++");
			}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
	store.close();
	super.onStop();
	}

}
