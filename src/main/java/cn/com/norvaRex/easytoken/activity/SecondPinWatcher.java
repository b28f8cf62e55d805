/*
 * Moves focus from the second PIN field to the confirm button once the field holds exactly four
 * characters, in the same way FirstPinWatcher does. The other two callbacks are empty.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;

final class SecondPinWatcher implements android.text.TextWatcher
{
	final SetPasswordActivity activity;

	SecondPinWatcher(SetPasswordActivity setPasswordActivity)
	{
		activity = setPasswordActivity;
	}

	public final void afterTextChanged(Editable editable)
	{
		String pin = activity.secondPasswordEdit.getText().toString();
		if(pin.length() == 4)
		{
			activity.confirmButton.requestFocus();
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int count, int after)
	{
	}
}
