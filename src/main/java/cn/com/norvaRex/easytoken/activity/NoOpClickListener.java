package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NoOpClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final SettingDialogHandler handler;

	NoOpClickListener(SettingDialogHandler settingdialoghandler)
	{
		handler = settingdialoghandler;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
