/*
 * Moves focus from the first PIN field to the second once it holds exactly four characters. The
 * other two TextWatcher callbacks do nothing.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstPinWatcher implements TextWatcher {

	final SetPasswordActivity activity;

	FirstPinWatcher(SetPasswordActivity setPasswordActivity) {
		activity = setPasswordActivity;
	}

	public final void afterTextChanged(Editable editable) {
		String pin = activity.firstPasswordEdit.getText().toString();
		// Only a length of exactly 4 triggers the move, so typing a fifth character does not
		// request focus again.
		if (pin.length() == 4) {
			activity.secondPasswordEdit.requestFocus();
			return;
		} else {
			return;
		}
	}

	public final void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int count,
			int after) {
	}
}
