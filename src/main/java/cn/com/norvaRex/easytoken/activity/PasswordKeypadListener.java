package cn.com.norvaRex.easytoken.activity;

import android.view.View;
import android.widget.AdapterView;

final class PasswordKeypadListener implements android.widget.AdapterView.OnItemClickListener
{
	final PasswordLoginActivity activity;

	PasswordKeypadListener(PasswordLoginActivity loginActivity)
	{
		activity = loginActivity;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if(position < 9)
		{
			PasswordLoginActivity loginActivity = activity;
			loginActivity.password = (new StringBuilder(String.valueOf(loginActivity.password))).append(position + 1).toString();
		} else
		if(position == 9)
		{
			activity.password = "";
		} else
		if(position == 10)
		{
			PasswordLoginActivity passwordloginactivity1 = activity;
			passwordloginactivity1.password = (new StringBuilder(String.valueOf(passwordloginactivity1.password))).append("0").toString();
		} else
		if(position == 11 && activity.password.length() > 0)
		{
			PasswordLoginActivity passwordloginactivity2 = activity;
			passwordloginactivity2.password = passwordloginactivity2.password.substring(0, -1 + activity.password.length());
		}
		activity.updatePasswordDots(activity.password);
	}
}
