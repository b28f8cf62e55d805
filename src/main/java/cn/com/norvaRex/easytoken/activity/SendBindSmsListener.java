/*
 * Confirm button for the binding dialog. It chooses an SMS number, sends "BDTEL" followed by the
 * activity's serialNumber, dismisses the dialog, then opens MainActivity in the parent
 * ActivityGroup.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.com.norvaRex.easytoken.util.ActivityNavigator;
import cn.com.norvaRex.easytoken.util.SmsSender;

final class SendBindSmsListener implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	SendBindSmsListener(SettingDialogHandler settingDialogHandler)
	{
		handler = settingDialogHandler;
	}

	// Picks the SMS gateway number from the operator prefix of the IMSI
	public final void onClick(DialogInterface dialog, int which)
	{
		TelephonyManager tel = (TelephonyManager) handler.activity.getSystemService(Context.TELEPHONY_SERVICE); 
		// getSubscriberId can return null, for example when no SIM is present. The null check
		// below covers that case.
		String imsi = tel.getSubscriberId();
		
		String smsNumber = "10659000000"; // an operator not named below: the number used when the SIM tells none
		if(imsi != null)
		{
			// Prefixes 46000 and 46002 share one branch, and 46001 gets the same number. 46003
			// sets the default number again, and any unmatched prefix keeps the default set above.
			// Each matched branch shows its own toast before sending.
			if(imsi.startsWith("46000") || imsi.startsWith("46002"))
			{
				Toast toast = Toast.makeText(handler.activity.getApplicationContext(), "当前移动号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast.show();
				smsNumber = "106900000000";
			} else
			if(imsi.startsWith("46001"))
			{
				Toast toast = Toast.makeText(handler.activity.getApplicationContext(), "当前联通号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast.show();
				smsNumber = "106900000000";
			} else
			if(imsi.startsWith("46003"))
			{
				Toast toast = Toast.makeText(handler.activity.getApplicationContext(), "当前电信号码发送完毕", android.widget.Toast.LENGTH_SHORT);
				toast.show();
				smsNumber = "10659000000";
			}
		} else
		{
			smsNumber = "10659000000";
		}
		
		
		SmsSender smsSender = new SmsSender();
		// With serialNumber "1234567890123456", the body is "BDTEL1234567890123456". A null
		// serialNumber would put the text "null" after the prefix.
		smsSender.sendSms(handler.activity.getApplicationContext(), smsNumber, "BDTEL" + handler.activity.serialNumber);
		System.out.println("短信发送号码为" + smsNumber + "内容为BDTEL" + handler.activity.serialNumber);
		dialog.dismiss();
		// Navigation follows the send in every case. The cast needs the settings activity's parent
		// to be an ActivityGroup.
		Intent intent = new Intent(handler.activity, MainActivity.class);
		(new ActivityNavigator(intent, (ActivityGroup)handler.activity.getParent(), "MainActivity")).launch();
	}
}
