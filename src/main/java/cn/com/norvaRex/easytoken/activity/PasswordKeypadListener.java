/*
 * Maps taps on a twelve-cell keypad grid to edits of the typed login password, then redraws the
 * dots.
 */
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
		// Positions 0 to 8 append digits 1 to 9; for example, position 4 appends "5". Position 9
		// clears the password, 10 appends "0", and 11 removes the last character only if there is
		// one. Any other position just redraws.
		if(position < 9)
		{
			activity.password = activity.password + (position + 1);
		} else
		if(position == 9)
		{
			activity.password = "";
		} else
		if(position == 10)
		{
			activity.password = activity.password + "0";
		} else
		if(position == 11 && activity.password.length() > 0)
		{
			activity.password = activity.password.substring(0, activity.password.length() - 1);
		}
		activity.updatePasswordDots(activity.password);
	}
}
