/*
 * Negative-button handler for the SIM-change dialog; onClick does nothing, so cancel only closes
 * the dialog and sends no SMS.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class CancelClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	CancelClickListener(MainHandler mainHandler)
	{
		super();
		handler = mainHandler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{

	}
}
