/*
 * Cancel button for the settings binding dialog. Its click does nothing here, and the alert dialog
 * closes through the platform's default button handling.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NoOpClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final SettingDialogHandler handler;

	NoOpClickListener(SettingDialogHandler settingDialogHandler)
	{
		handler = settingDialogHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
