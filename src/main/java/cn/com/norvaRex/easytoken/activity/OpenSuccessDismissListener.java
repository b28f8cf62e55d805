/*
 * Confirm handler for the open-success dialog that AppListItemClickListener shows for state 4; it
 * dismisses the dialog and never uses the stored listener.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class OpenSuccessDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final AppListItemClickListener handler;

	OpenSuccessDismissListener(AppListItemClickListener appListItemClickListener)
	{
		super();
		handler = appListItemClickListener;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
