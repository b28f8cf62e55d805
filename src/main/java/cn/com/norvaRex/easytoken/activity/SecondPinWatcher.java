package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;

final class SecondPinWatcher implements android.text.TextWatcher
{
	final SetPasswordActivity activity;

	SecondPinWatcher(SetPasswordActivity setpasswordActivity)
	{
		activity = setpasswordActivity;
	}

	public final void afterTextChanged(Editable editable)
	{
		String s = activity.secondPasswordEdit.getText().toString();
		if(s.length() == 4)
		{
			activity.confirmButton.requestFocus();
		}
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}
}
