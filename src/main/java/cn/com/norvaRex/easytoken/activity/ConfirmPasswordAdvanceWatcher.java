/*
 * Moves focus from the confirm-password field to the confirm button as soon as that field holds
 * exactly four characters.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class ConfirmPasswordAdvanceWatcher implements TextWatcher {
	final ChangePasswordActivity activity;

	ConfirmPasswordAdvanceWatcher(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		// The length is read from the field, not from s, and any length other than 4, such as 3 or
		// 5, leaves focus where it is.
		if (activity.confirmPassword.getText().toString().length() == 4)
			activity.confirmButton.requestFocus();
	}

	public final void beforeTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
