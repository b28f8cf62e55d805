/*
 * Dialog button handler that only dismisses the dialog; it keeps a MainHandler reference that
 * onClick never uses.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class DismissClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	DismissClickListener(MainHandler mainHandler)
	{
		super();
		handler = mainHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
