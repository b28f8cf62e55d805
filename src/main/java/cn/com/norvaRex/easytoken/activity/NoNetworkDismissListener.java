package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NoNetworkDismissListener implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	NoNetworkDismissListener(SettingDialogHandler settingDialogHandler)
	{
		handler = settingDialogHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
