/*
 * A plain ProgressDialog on the given context that also keeps the MainActivity it belongs to.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.Context;

final class MainProgressDialog extends android.app.ProgressDialog {
	final MainActivity activity;
	
	MainProgressDialog(MainActivity mainActivity, Context context)
	{
		super(context);
		activity = mainActivity;
	}
}
