/*
 * Confirm button of the "already latest" notice: closes the dialog and continues to the main tabs.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 最新版本监听
 */
final class UpdateLatestListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;

	UpdateLatestListener(SplashUpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.activity.startMainTabs();
	}

}
