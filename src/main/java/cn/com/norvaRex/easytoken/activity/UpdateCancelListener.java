/*
 * Cancel button of the update prompt: closes the dialog and proceeds to the main tabs without
 * updating.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 更新版本取消监听
 */
final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;

	UpdateCancelListener(SplashUpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.activity.startMainTabs();
	}

}
