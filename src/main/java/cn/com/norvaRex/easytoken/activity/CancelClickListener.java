package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

final class CancelClickListener implements
		android.content.DialogInterface.OnClickListener {

	final MainHandler handler;

	CancelClickListener(MainHandler mainhandler)
	{
		super();
		handler = mainhandler;
	}

	public final void onClick(DialogInterface dialoginterface, int integer)
	{

	}
}
