/*
 * Handles message 404 for PasswordLoginActivity by checking the typed password against the stored
 * one. A match returns RESULT_OK with a SplashActivity intent and finishes. A mismatch shows a
 * toast, clears the typed password and redraws the empty dots. Other codes are ignored.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PasswordVerifyHandler extends Handler
{
	final PasswordLoginActivity activity;

	PasswordVerifyHandler(PasswordLoginActivity passwordLoginActivity)
	{
		super();
		activity = passwordLoginActivity;
	}

	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		switch(message.what)
		{
		case 404: 
			// getPwd must return non-null, since equals is called on its result. The store is
			// closed before the comparison, so both outcomes leave it closed.
			String savedPassword = activity.tokenStore.getPwd();
			activity.tokenStore.close();
			System.out.println(savedPassword.equals(activity.password));
			if(savedPassword.equals(activity.password))
			{
				Intent intent = new Intent(activity, SplashActivity.class);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else
			{
				Toast toast = Toast.makeText(activity.getApplicationContext(), "密码输入错误，请重新输入！", android.widget.Toast.LENGTH_SHORT);
				toast.show();
				activity.password = "";
				activity.updatePasswordDots(activity.password);
			}
			break;

		default:
			break;
		}
	}
}
