/*
 * Handles the user accepting an update: it starts UpdateService with the new version name under
 * the "newvername" extra and then moves on to the main tabs. The download continues in the
 * service, so the splash flow does not wait for it.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 更新监听
 */
final class SplashUpdateClickListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;

	SplashUpdateClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// 开始更新
		Intent updateIntent = new Intent(activity, UpdateService.class);
		updateIntent.putExtra("newvername", activity.newVersionName);
		activity.startService(updateIntent);
		dialog.dismiss();
		activity.startMainTabs();
	}

}
