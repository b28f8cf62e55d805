/*
 * Sends text to number through the default SmsManager without sent or delivery intents.
 */
package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.telephony.SmsManager;

public class SmsSender {

	// 超过一条短信长度（70 个汉字）时用 divideMessage 分条发送
	public void sendSms(Context context, String number, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		if (text.length() <= 70)
			smsManager.sendTextMessage(number, null, text, null, null);
		else
			smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
	}
}
