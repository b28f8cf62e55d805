/*
 * Dialog button handler that closes the dialog, hides the soft keyboard and opens TokenPassword
 * inside DelPassWordActivity's parent ActivityGroup.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

final class DelPassWordClickListener implements
		android.content.DialogInterface.OnClickListener {
	final DelPassWordActivity activity;

	DelPassWordClickListener(DelPassWordActivity delPassWordActivity)
	{
		super();
		activity = delPassWordActivity;
	}

	public final void onClick(DialogInterface dialog,int which)
	{
		dialog.dismiss();
		activity.hideKeyboard();
		Intent intent = new Intent(activity, cn.com.norvaRex.easytoken.activity.TokenPassword.class);
		// The parent must be an ActivityGroup, or this cast throws ClassCastException.
		ActivityNavigator navigator = new ActivityNavigator(
				intent, (ActivityGroup)activity.getParent(), "TokenPassword");
		navigator.launch();
	}
}
