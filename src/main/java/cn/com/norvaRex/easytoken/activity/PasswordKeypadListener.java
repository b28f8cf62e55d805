package cn.com.norvaRex.easytoken.activity;

import android.view.View;
import android.widget.AdapterView;

final class PasswordKeypadListener implements android.widget.AdapterView.OnItemClickListener
{
	final PasswordLoginActivity activity;

	PasswordKeypadListener(PasswordLoginActivity passwordloginactivity)
	{
		activity = passwordloginactivity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		if(i < 9)
		{
			PasswordLoginActivity passwordloginactivity = activity;
			passwordloginactivity.password = (new StringBuilder(String.valueOf(passwordloginactivity.password))).append(i + 1).toString();
		} else
		if(i == 9)
		{
			activity.password = "";
		} else
		if(i == 10)
		{
			PasswordLoginActivity passwordloginactivity1 = activity;
			passwordloginactivity1.password = (new StringBuilder(String.valueOf(passwordloginactivity1.password))).append("0").toString();
		} else
		if(i == 11 && activity.password.length() > 0)
		{
			PasswordLoginActivity passwordloginactivity2 = activity;
			passwordloginactivity2.password = passwordloginactivity2.password.substring(0, -1 + activity.password.length());
		}
		activity.updatePasswordDots(activity.password);
	}
}
