/*
 * Retry button shown after a failed version fetch: it closes the dialog and runs the splash
 * activity's run() again on a new thread.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 更新失败后重试监听
 */
final class UpdateRetryListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;

	UpdateRetryListener(SplashUpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// 启动获取版本信息的线程
		new Thread(handler.activity).start();
	}

}
