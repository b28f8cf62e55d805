/*
 * Dialog button listener that closes the dialog and opens MainActivity inside the ActivityGroup
 * that hosts the handler's activity, using ActivityNavigator with the id "MainActivity".
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.norvaRex.easytoken.util.ActivityNavigator;

/**
 * 默认的app启动监听
 */
final class MainLaunchClickListener implements DialogInterface.OnClickListener {
	final ActivationResultHandler handler;

	MainLaunchClickListener(ActivationResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		/**
		 * 跳转到主界面
		 */
		Intent mainIntent = new Intent(handler.activity, MainActivity.class);
		// The cast requires the activity to be embedded in an ActivityGroup; any other parent
		// throws ClassCastException here.
		ActivityNavigator navigator = new ActivityNavigator(mainIntent,
				(ActivityGroup) handler.activity.getParent(),
				"MainActivity");

		navigator.launch();
	}

}
