/*
 * Dialog button handler that saves the new password and then opens TokenPassword through the
 * parent ActivityGroup, like the plain submit handler. Unlike it, this handler calls resetFields
 * between saving and navigating.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

final class SubmitPasswordResetClickListener implements DialogInterface.OnClickListener {
	final ChangePasswordActivity activity;

	SubmitPasswordResetClickListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.dbHelper.setPwd(activity.newPassword.getText().toString());
		// Runs after setPwd because the saved value is read from newPassword, which this
		// call resets.
		activity.resetFields();
		Intent intent = new Intent(activity, TokenPassword.class);
		// If the parent is not an ActivityGroup, this cast throws ClassCastException.
		ActivityNavigator navigator = new ActivityNavigator(intent, (ActivityGroup) activity.getParent(), "TokenPassword");
		navigator.launch();
	}
}
