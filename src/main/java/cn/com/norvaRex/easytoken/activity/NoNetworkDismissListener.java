/*
 * Dialog click listener that dismisses the clicked dialog whatever button index arrives, keeping
 * the SettingDialogHandler it was built with.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NoNetworkDismissListener implements android.content.DialogInterface.OnClickListener
{
	final SettingDialogHandler handler;

	NoNetworkDismissListener(SettingDialogHandler settingdialoghandler)
	{
		handler = settingdialoghandler;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
