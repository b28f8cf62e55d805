/*
 * Moves focus to the new-password field as soon as the old-password field holds exactly four
 * characters. Only afterTextChanged acts, and it reads the old-password field itself rather than
 * the edited text passed in; the other two callbacks are empty.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;
import android.text.TextWatcher;

// 文本变更监听器
final class FocusAdvanceWatcher implements TextWatcher {

	final ChangePasswordActivity owner;

	FocusAdvanceWatcher(ChangePasswordActivity changePasswordActivity) {
		owner = changePasswordActivity;
	}

	public final void afterTextChanged(Editable s) {
		if (owner.oldPassword.getText().toString().length() == 4) {
			owner.newPassword.requestFocus();
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
