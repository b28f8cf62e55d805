package cn.com.norvaRex.easytoken.activity;

import android.text.Editable;

final class PasswordTextWatcher implements android.text.TextWatcher {
	final DelPassWordActivity activity;

	PasswordTextWatcher(DelPassWordActivity delpassword)
	{
		super();
		activity = delpassword;
	}

	public void afterTextChanged(Editable editable)
	{
		if(activity.pw0.getText().toString().length() == 4)
			activity.qd.requestFocus();
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

}
