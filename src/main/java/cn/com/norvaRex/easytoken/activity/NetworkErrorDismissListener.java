package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class NetworkErrorDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	NetworkErrorDismissListener(MainHandler mainhandler)
	{
		super();
		handler = mainhandler;
	}

	public final void onClick(DialogInterface dialoginterface, int integer)
	{
		dialoginterface.dismiss();
	}
}
