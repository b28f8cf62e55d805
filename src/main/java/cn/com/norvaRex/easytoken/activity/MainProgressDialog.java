package cn.com.norvaRex.easytoken.activity;

import android.content.Context;

final class MainProgressDialog extends android.app.ProgressDialog {
	final MainActivity activity;
	
	MainProgressDialog(MainActivity mainactivity, Context context)
	{
		super(context);
		activity = mainactivity;
	}
}
