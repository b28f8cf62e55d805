/*
 * Positive-button handler for the network-error dialog of code 5; it only dismisses the dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NetworkErrorDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	NetworkErrorDismissListener(MainHandler mainHandler)
	{
		super();
		handler = mainHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
