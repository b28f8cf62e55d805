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
		handler.activity.serialNumber = handler.activity.database.getSeriesNo();
		System.out.println((new StringBuilder("PN:len=")).append(handler.activity.serialNumber.length()).toString());
		if(handler.activity.serialNumber.length() > 15)
		{
			handler.activity.msisdnText.setText((new StringBuilder("  ")).append(handler.activity.serialNumber.substring(0, 4)).append("-").append(handler.activity.serialNumber.substring(4, 8)).append("-").append(handler.activity.serialNumber.substring(8, 12)).append("-").append(handler.activity.serialNumber.substring(12)).toString());
		} else
		{
			handler.activity.msisdnText.setText("未获取软件序列号！");
		}
	}
}
