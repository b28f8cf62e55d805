/*
 * Cancel button shown after a failed version fetch: closes the dialog and continues to the main
 * tabs.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 更新失败后取消监听
 */
final class UpdateFailCancelListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;

	UpdateFailCancelListener(SplashUpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.activity.startMainTabs();
	}

}
