/*
 * Receives the splash screen's version-check messages on the handler's thread and drives the
 * dialogs that follow. What -1 shows an error text from the message bundle, 0 opens managed dialog
 * 1, 1 compares the stored version with the fetched one, 2 offers a retry after a failed fetch,
 * and 3 skips straight to the main tabs. Cases 1, 2 and 3 dismiss dialog 1, so it must have been
 * shown through case 0 first. Each button listener created here holds this handler to reach the
 * activity.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 更新处理
 */
final class SplashUpdateHandler extends Handler {
	final SplashActivity activity;

	public SplashUpdateHandler(SplashActivity activity) {
		this.activity = activity;
	}
	/**
	 * 处理结果
	 */
	@Override
	public final void handleMessage(Message msg) {
		/**
		 * 线程未被中断时处理消息
		 */
		System.out.println("this is in handleMessage");
		// Messages are acted on only while the current thread's interrupt flag is clear; otherwise
		// the switch is skipped and only the base handling below runs.
		if (!Thread.currentThread().isInterrupted()) {
			/**
			 * 根据消息类型，判断更新状态
			 */
			switch (msg.what) {
			// The error text is read from the "error" key of the message's data bundle; what
			// values with no case pass through the switch untouched.
			case -1:
				Bundle data = msg.getData();
				String error = data.getString("error");
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				break;
			case 0:
				/**
				 * 显示对话框
				 */
				activity.showDialog(1);
				break;
			case 1:
				/**
				 * 已获取到新版本信息
				 */
				activity.dismissDialog(1);
				// Versions are compared by exact string equality, not by order, so any difference
				// at all, such as "1.0" against "1.1" or a trailing space, is treated as an
				// available update; the printed lengths make such differences visible.
				System.out.println("currentVersion is " + SplashActivity.dbVersion
						+ "lenth is:" + SplashActivity.dbVersion.length());
				System.out.println("newVersion is " + SplashActivity.configValue + "lenth is:"
						+ SplashActivity.configValue.length());
				System.out.println("newVersion=currentVersion? :"
						+ SplashActivity.dbVersion.equals(SplashActivity.configValue));
				/**
				 * 判断是否为新版本
				 */
				if (!SplashActivity.dbVersion.equals(SplashActivity.configValue)) {
					/**
					 * 不是新版本，提示是否进行更新
					 */
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("当前新版本是" + SplashActivity.configValue + "是否要升级？")
							.setPositiveButton("确认", new UpdateConfirmListener(this))
							.setNegativeButton("取消", new UpdateCancelListener(this)).show();
				} else {
					// When the stored version equals the fetched one, flag 1 announces that no
					// upgrade is needed and waits for confirmation, while any other flag value
					// goes directly to the main tabs.
					if (activity.flag == 1) {
						/**
						 * 当前版本已经为最新版本
						 */
						new AlertDialog.Builder(activity)
								.setTitle("提示").setMessage("当前已是新版本，无需升级")
								.setPositiveButton("确认", new UpdateLatestListener(this)).show();
					} else {
						activity.startMainTabs();
					}
				}
				break;
			// On a failed fetch, retry relaunches the version query through UpdateRetryListener
			// and cancel continues to the main tabs.
			case 2:
				activity.dismissDialog(1);
				/**
				 * 获取版本信息失败，提示是否重试
				 */
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("获取新版本信息失败！\n是否重试？") 
						.setPositiveButton("确认", new UpdateRetryListener(this))
						.setNegativeButton("取消", new UpdateFailCancelListener(this)).show();
				break;
			case 3:
				/**
				 * 跳过更新
				 */
				activity.dismissDialog(1);
				activity.startMainTabs();
				break;

			}

		}
		// The base handling runs for every message, including those skipped by the interrupt
		// check.
		super.handleMessage(msg);
	}

}
