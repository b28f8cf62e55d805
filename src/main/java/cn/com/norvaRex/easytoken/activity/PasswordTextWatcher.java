/*
 * Watches the password field and moves focus to the confirm button once it holds exactly four
 * characters; the other two callbacks are empty.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;

final class PasswordTextWatcher implements android.text.TextWatcher {
	final DelPassWordActivity activity;

	PasswordTextWatcher(DelPassWordActivity delPassWordActivity)
	{
		super();
		activity = delPassWordActivity;
	}

	public void afterTextChanged(Editable s)
	{
		// Reads passwordEdit directly rather than the Editable passed in.
		if(activity.passwordEdit.getText().toString().length() == 4)
			activity.confirmButton.requestFocus();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int count, int after)
	{
	}

}
