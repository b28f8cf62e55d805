/*
 * Turns result codes posted as msg.what into user feedback on a ChgOtpActivity. Each handled code
 * first dismisses the static shared progressDialog if it exists and is showing, then builds a
 * toast, stores it in activity.toast and shows it. Only code 1 also hides the keyboard and
 * finishes the activity, and codes outside 0 to 3 do nothing.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ChgOtpResultHandler extends Handler {
	final ChgOtpActivity activity;

	ChgOtpResultHandler(ChgOtpActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Code 0 is a failed unsubscribe: a long toast names network trouble or server
		// maintenance, and the activity stays open.
		case 0:
			if (ChgOtpActivity.progressDialog != null && ChgOtpActivity.progressDialog.isShowing())
				ChgOtpActivity.progressDialog.dismiss();

			activity.toast = Toast.makeText(activity.getApplicationContext(),
					"退订应用失败，可能是网络问题或服务器维护中，请稍后重试！",
					Toast.LENGTH_LONG);
			activity.toast.show();

			break;
		case 1:
			if (ChgOtpActivity.progressDialog != null && ChgOtpActivity.progressDialog.isShowing())
				ChgOtpActivity.progressDialog.dismiss();

			// The success text is built from the app name that store returns for activity.appId.
			activity.toast = Toast.makeText(activity.getApplicationContext(),
					activity.store.getAppName(activity.appId) + "应用退订成功！",
					Toast.LENGTH_SHORT);
			activity.toast.show();
			activity.hideKeyboard();
			activity.finish();
			break;
		case 2:
			if (ChgOtpActivity.progressDialog != null && ChgOtpActivity.progressDialog.isShowing())
				ChgOtpActivity.progressDialog.dismiss();

			activity.toast = Toast
					.makeText(activity.getApplicationContext(), "校准应用成功！",
							Toast.LENGTH_SHORT);
			activity.toast.show();
			break;
		case 3:
			if (ChgOtpActivity.progressDialog != null && ChgOtpActivity.progressDialog.isShowing())
				ChgOtpActivity.progressDialog.dismiss();

			activity.toast = Toast.makeText(activity.getApplicationContext(),
					"网络无连接，请检查您的网络。", Toast.LENGTH_SHORT);
			activity.toast.show();
			break;
		}
	}
}
