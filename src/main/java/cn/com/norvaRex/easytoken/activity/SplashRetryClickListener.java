/*
 * Dialog button listener that restarts the splash activity's data initialisation when the user
 * chooses to retry.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 重试监听
 */
final class SplashRetryClickListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;

	SplashRetryClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.initData();
	}

}
