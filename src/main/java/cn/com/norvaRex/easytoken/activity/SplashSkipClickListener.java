/*
 * Dialog button listener for declining an update: it closes the dialog and continues straight to
 * the main tabs.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 不更新监听
 */
final class SplashSkipClickListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;

	SplashSkipClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.startMainTabs();
	}

}
