package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	DismissClickListener2(SettingDialogHandler settingdialoghandler)
	{
		handler = settingdialoghandler;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
