/*
 * Confirm button of the update prompt; its click only dismisses the dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 更新版本确认监听
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;

	UpdateConfirmListener(SplashUpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

}
