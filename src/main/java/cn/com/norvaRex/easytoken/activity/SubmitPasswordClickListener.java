/*
 * Dialog button handler that saves the new password and opens the TokenPassword screen. It
 * dismisses the dialog, stores newPassword's text through dbHelper.setPwd, then launches
 * TokenPassword through the parent ActivityGroup.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

final class SubmitPasswordClickListener implements DialogInterface.OnClickListener {
	final ChangePasswordActivity activity;

	SubmitPasswordClickListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.dbHelper.setPwd(activity.newPassword.getText().toString());
		Intent intent = new Intent(activity, TokenPassword.class);
		// If the parent is not an ActivityGroup, this cast throws ClassCastException.
		ActivityNavigator navigator = new ActivityNavigator(intent, (ActivityGroup) activity.getParent(), "TokenPassword");
		navigator.launch();
	}
}
