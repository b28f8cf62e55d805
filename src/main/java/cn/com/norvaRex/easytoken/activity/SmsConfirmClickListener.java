package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import cn.com.norvaRex.easytoken.util.SmsSender;

final class SmsConfirmClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;
	private final String code;

	SmsConfirmClickListener(MainHandler mainhandler, String imsi)
	{
		super();
		handler = mainhandler;
		this.code = imsi;
	}

	public final void onClick(DialogInterface dialoginterface, int integer)
	{
		SharedPreferences.Editor editor = handler.activity.prefs.edit();
		editor.putString("imsi",handler.activity.subscriberId);
		editor.commit();
		new SmsSender().sendSms(handler.activity.getApplicationContext(),"10650000001", "BDTEL" + code);
		System.out.println("短信发送号码为10650000001内容为BDTEL" + code);
	}
}
