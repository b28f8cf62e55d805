package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class DismissClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	DismissClickListener(MainHandler mainhandler)
	{
		super();
		handler = mainhandler;
	}

	public final void onClick(DialogInterface dialoginterface, int integer)
	{
		dialoginterface.dismiss();
	}
}
