/*
 * Handles the token screen's messages on the handler's thread: unsubscribe results (1 and 0),
 * server time sync results (100 and 101), and the per-second tick 1111 from the countdown thread.
 * On a tick it recomputes the target time from the current clock plus the app's stored offset and
 * regenerates the one-time code when the countdown is at 30. It then draws each digit by setting
 * the level of its image drawable and updates the time and countdown texts. All the state it reads
 * and writes is owned by the activity, including the token store, key material and digit views.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.norvaRex.easytoken.hex.ByteCodec;
import com.pridarix.OtpGenerator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class WheelotpHandler extends Handler {
	final WheelotpActivity activity;

	WheelotpHandler(WheelotpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		Date dt;
		super.handleMessage(msg);
		switch (msg.what) {
		// Closes the progress dialog, names the unsubscribed app in a toast, and finishes the
		// activity.
		case 1:
			//退订成功
			activity.progressDialog.dismiss();
			activity.toast = Toast.makeText(activity.getApplicationContext(),
					activity.tokenStore.getAppName(activity.appId) + "应用退订成功！", Toast.LENGTH_SHORT);
			activity.toast.show();
			activity.finish();
			break;
		case 0:
			//退订失败
			activity.progressDialog.dismiss();
			activity.toast = Toast.makeText(activity.getApplicationContext(), "退订应用失败，可能是网络问题或服务器维护中，请稍后重试！",
					Toast.LENGTH_LONG);
			activity.toast.show();
			break;
		
		case 100:
			//获取时间失败
			activity.progressDialog.dismiss();
			activity.toast = Toast.makeText(activity.getApplicationContext(),
					"获取时间失败失败，可能是网络问题或服务器维护中，请稍后重试！", Toast.LENGTH_LONG);
			activity.toast.show();
			break;
		case 101:
			//网络同步成功
			activity.progressDialog.dismiss();
			// WheelotpTimeSyncRunnable sends 101 only for a 26-character string; keeping the first
			// 19 characters leaves exactly the "yyyy-MM-dd HH:mm:ss" part that the format below
			// parses.
			activity.serverTime = activity.serverTime.substring(0, 19);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dt = null;
			try {
				dt = df.parse(activity.serverTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The instant is parsed in the device's default time zone and passed on in
			// milliseconds.
			activity.applyServerTime(dt.getTime());
			break;

		case 1111:
			// Seconds since the epoch plus the stored offset for this app; the same value feeds
			// code types "0" and "1" and the time text below.
			activity.expireTime =java.util.Calendar.getInstance().getTimeInMillis() / 1000
					+ activity.tokenStore.getSubTime(activity.appId);
			// The code is rebuilt only on the tick where the countdown was reset to 30, so each
			// code stays on screen for one 30-second cycle.
			if (30 == activity.refreshSeconds) {
				try {
					byte[] keyBytes = ByteCodec.decode(activity.tdesKey);
					
					// keyType selects the generator: "0" passes the decoded key, the decoded
					// device identifier and the time as bytes to desEncryptOtp, "1" passes the key
					// and time to hmacOtp, and "2" calls generateCode with a time recomputed from
					// the clock; any other value leaves otpCode unchanged.
					if (activity.keyType.equals("0")) {
						activity.otpCode = OtpGenerator.desEncryptOtp(ByteCodec.decode(activity.tdesKey), 
								ByteCodec.decode(activity.deviceImei), OtpGenerator.longToBytes(activity.expireTime),activity.otpLength);
					}else if (activity.keyType.equals("1")) {
						activity.otpCode = OtpGenerator.hmacOtp(ByteCodec.decode(activity.tdesKey), activity.expireTime,activity.otpLength);
					}
					else if (activity.keyType.equals("2")) {
						activity.otpCode = OtpGenerator.generateCode(java.util.Calendar.getInstance()
								.getTimeInMillis() / 1000
								+ activity.tokenStore.getSubTime(activity.appId), 1, null, null,
								keyBytes, activity.otpLength);
					}
						System.out.println("imei read: "+(activity.deviceImei != null)); // the IMEI is a secret and is not printed
						System.out.println("time:"+activity.expireTime);
						System.out.println("otplength:"+activity.otpLength);
					
					activity.tokenStore.close();
					activity.seedKey = activity.otpCode;
					// code holds at most 8 digits, so otpLength must not exceed 8 and otpCode must
					// have at least otpLength characters; otherwise the index error lands in the
					// catch and the remaining digits keep their previous images.
					int[] code = new int[8];
					for (int i = 0; i < activity.otpLength; i++) {
						code[i] = WheelotpActivity.charToDigit(activity.otpCode.charAt(i));
						System.out.println("imageview[" + i + "]" + activity.digitViews[i]+"");
						// The drawable level equals the digit, so digit 7 shows level 7; anything
						// outside 0 to 9 from charToDigit is shown as level 0.
						if (code[i] == 0) {
							activity.digitViews[i].getDrawable().setLevel(0);
						} else if (code[i] == 1) {
							activity.digitViews[i].getDrawable().setLevel(1);
						} else if (code[i] == 2) {
							activity.digitViews[i].getDrawable().setLevel(2);
						} else if (code[i] == 3) {
							activity.digitViews[i].getDrawable().setLevel(3);
						} else if (code[i] == 4) {
							activity.digitViews[i].getDrawable().setLevel(4);
						} else if (code[i] == 5) {
							activity.digitViews[i].getDrawable().setLevel(5);
						} else if (code[i] == 6) {
							activity.digitViews[i].getDrawable().setLevel(6);
						} else if (code[i] == 7) {
							activity.digitViews[i].getDrawable().setLevel(7);
						} else if (code[i] == 8) {
							activity.digitViews[i].getDrawable().setLevel(8);
						} else if (code[i] == 9) {
							activity.digitViews[i].getDrawable().setLevel(9);
						} else {
						//默认显示0
							activity.digitViews[i].getDrawable().setLevel(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The audio button is re-enabled 15 seconds away from refreshCounter on the 30-second
			// cycle: a counter of 20 gives 5, a counter of 10 gives 25, and a counter of exactly
			// 15 gives 30.
			int tempDuration = 0;
			if (activity.refreshCounter > 15) {
				tempDuration = activity.refreshCounter - 15;
			} else {
				tempDuration = activity.refreshCounter + 15;
			}
			// When the countdown reaches that mark, the button becomes usable again and the
			// activity resets the counter.
			if (activity.refreshSeconds == tempDuration) {
				activity.audioButton.setEnabled(true);
				activity.audioButton.setClickable(true);
				System.out.println("count:" + activity.refreshSeconds);
				activity.resetRefreshCounter();
			}

			DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			// expireTime is in seconds, so it is scaled to milliseconds before being formatted as
			// HH:mm:ss.
			activity.timeText.setText(" "+ timeFormat.format(new Date(activity.expireTime * 1000)));
			// This runs on every tick, so the text counts down each second whether or not a new
			// code was generated.
			activity.countdownText.setText("口令将在 " + activity.refreshSeconds + " 秒后刷新！");
			break;
		}
	}
}
