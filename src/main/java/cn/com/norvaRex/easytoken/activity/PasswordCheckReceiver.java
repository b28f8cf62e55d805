/*
 * Broadcast receiver that compares the intent's "password" extra with the password kept in
 * tokenStore. On a match it resets activation state, starts SplashActivity with flag 111111 and
 * finishes MainTabsActivity.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.norvaRex.easytoken.util.ActivationUtil;

final class PasswordCheckReceiver extends BroadcastReceiver {
	final MainTabsActivity activity;

	PasswordCheckReceiver(MainTabsActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// The intent must carry extras with a non-null "password" entry, or the equals call below
		// throws.
		String password = intent.getExtras().getString("password");
		String savedPassword = activity.tokenStore.getPwd();
		// The store is closed before the comparison, so it is closed whether or not the passwords
		// match. A wrong password changes nothing else.
		activity.tokenStore.close();
		if (password.equals(savedPassword)) {
			System.out.println("test++++++++++++++++++++++++++++reve");
			Intent splashIntent = new Intent(activity, SplashActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 111111);
			splashIntent.putExtras(bundle);
			activity.finish();
			ActivationUtil.reset();
			activity.startActivity(splashIntent);
			activity.finish();
		}
	}
}
