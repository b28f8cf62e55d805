/*
 * Dialog button that closes the dialog and opens TokenPassword under the id "TokenPassword". It
 * launches inside the activity group that hosts SetPasswordActivity, so the cast needs that parent
 * to be an ActivityGroup.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.norvaRex.easytoken.util.ActivityNavigator;

final class OpenTokenPasswordListener implements android.content.DialogInterface.OnClickListener {

	final SetPasswordActivity activity;

	OpenTokenPasswordListener(SetPasswordActivity passwordActivity) {
		activity = passwordActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(activity, TokenPassword.class);
		(new ActivityNavigator(intent, (ActivityGroup) activity.getParent(),
				"TokenPassword")).launch();
	}
}
