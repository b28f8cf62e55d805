package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class FirstPinWatcher implements TextWatcher {

	final SetPasswordActivity activity;

	FirstPinWatcher(SetPasswordActivity setpasswordActivity) {
		activity = setpasswordActivity;
	}

	public final void afterTextChanged(Editable editable) {
		String s = activity.firstPasswordEdit.getText().toString();
		if (s.length() == 4) {
			activity.secondPasswordEdit.requestFocus();
			return;
		} else {
			return;
		}
	}

	public final void beforeTextChanged(CharSequence charsequence, int i,
			int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
