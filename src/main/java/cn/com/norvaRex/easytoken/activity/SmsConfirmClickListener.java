/*
 * Confirm handler for the SIM-change dialog: it saves the current subscriber id as the stored
 * IMSI, then sends a binding SMS that carries the serial number.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import cn.com.norvaRex.easytoken.util.SmsSender;

final class SmsConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;
	private final String serialNumber;

	SmsConfirmClickListener(MainHandler mainHandler, String serialNumber)
	{
		super();
		handler = mainHandler;
		this.serialNumber = serialNumber;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor = handler.activity.prefs.edit();
		editor.putString("imsi",handler.activity.subscriberId);
		// commit() writes synchronously, so the next app tap compares against the new IMSI and no
		// longer posts code 4.
		editor.commit();
		new SmsSender().sendSms(handler.activity.getApplicationContext(),"10650000001", "BDTEL" + serialNumber);
		System.out.println("短信发送号码为10650000001内容为BDTEL" + serialNumber);
	}
}
