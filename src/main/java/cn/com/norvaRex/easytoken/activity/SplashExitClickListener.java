/*
 * Dialog button listener that finishes the splash activity, whichever button it is bound to.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 退出监听
 */
final class SplashExitClickListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;

	SplashExitClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
