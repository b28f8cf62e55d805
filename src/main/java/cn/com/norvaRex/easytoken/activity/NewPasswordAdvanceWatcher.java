/*
 * Moves focus from the new-password field to the confirm-password field once it holds four
 * characters, the first step of the chain finished by the confirm watcher.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class NewPasswordAdvanceWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	NewPasswordAdvanceWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// Deleting back to three characters does not move focus back.
		if (activity.newPassword.getText().toString().length() == 4)
			activity.confirmPassword.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
