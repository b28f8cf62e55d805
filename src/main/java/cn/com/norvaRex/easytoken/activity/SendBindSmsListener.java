package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.com.norvaRex.easytoken.util.ActivityNavigator;
import cn.com.norvaRex.easytoken.util.SmsSender;

final class SendBindSmsListener implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	SendBindSmsListener(SettingDialogHandler settingdialoghandler)
	{
		handler = settingdialoghandler;
	}

	// Picks the SMS gateway number from the operator prefix of the IMSI
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		TelephonyManager tel = (TelephonyManager) handler.activity.getSystemService("phone"); 
		String imsi = tel.getSubscriberId();
		
		String s = "10659000000"; // an operator not named below: the number used when the SIM tells none
		if(imsi != null)
		{
			if(imsi.startsWith("46000") || imsi.startsWith("46002"))
			{
				Toast toast1 = Toast.makeText(handler.activity.getApplicationContext(), "当前移动号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast1.show();
				s = "106900000000";
			} else
			if(imsi.startsWith("46001"))
			{
				Toast toast2 = Toast.makeText(handler.activity.getApplicationContext(), "当前联通号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast2.show();
				s = "106900000000";
			} else
			if(imsi.startsWith("46003"))
			{
				Toast toast3 = Toast.makeText(handler.activity.getApplicationContext(), "当前电信号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast3.show();
				s = "10659000000";
			}
		} else
		{
			s = "10659000000";
		}
		
		
		SmsSender smssender = new SmsSender();
		smssender.sendSms(handler.activity.getApplicationContext(), s, (new StringBuilder("BDTEL")).append(handler.activity.serialNumber).toString());
		System.out.println((new StringBuilder("短信发送号码为")).append(s).append("内容为BDTEL").append(handler.activity.serialNumber).toString());
		dialoginterface.dismiss();
		Intent intent = new Intent(handler.activity, MainActivity.class);
		(new ActivityNavigator(intent, (ActivityGroup)handler.activity.getParent(), "MainActivity")).launch();
	}
}
