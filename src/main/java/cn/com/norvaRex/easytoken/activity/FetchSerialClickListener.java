/*
 * Dialog button that dismisses the dialog, requests a serial number, then reads it back from the
 * database and shows it on the settings screen.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class FetchSerialClickListener implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	FetchSerialClickListener(SettingDialogHandler settingDialogHandler)
	{
		handler = settingDialogHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		SplashActivity.requestSerialNumber();
		// serialNumber must not be null here, or the length() calls below throw.
		handler.activity.serialNumber = handler.activity.database.getSeriesNo();
		System.out.println("PN:len=" + handler.activity.serialNumber.length());
		// A value longer than 15 characters is shown in four-character groups, with everything
		// from index 12 in the last group. For example, 1234567890123456 becomes "
		// 1234-5678-9012-3456". Shorter values show a not-obtained message instead.
		if(handler.activity.serialNumber.length() > 15)
		{
			handler.activity.msisdnText.setText("  " + handler.activity.serialNumber.substring(0, 4) + "-" + handler.activity.serialNumber.substring(4, 8) + "-" + handler.activity.serialNumber.substring(8, 12) + "-" + handler.activity.serialNumber.substring(12));
		} else
		{
			handler.activity.msisdnText.setText("未获取软件序列号！");
		}
	}
}
