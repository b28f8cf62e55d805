/*
 * Turns numeric message codes posted to this Handler into feedback on the AllToken activity, using
 * its progress dialog and alert dialogs. Code 3 only shows the progress dialog. Codes 0, 1, 4, 5,
 * 6 and 7 each hide it and then open an alert. The alert's buttons get listeners built with this
 * handler, so they reach the activity through it. Code 2 and any other value are ignored.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Handler;
import android.os.Message;

final class ActivationResultHandler extends Handler
{
	final AllToken activity;

	ActivationResultHandler(AllToken allToken)
	{
		super();
		activity = allToken;
	}

	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		// Each progress dialog call first checks progressDialog for null. If the dialog does not
		// exist yet, these codes only show their alert.
		int i = message.what;
		switch(i)
		{
		// Activation failed. The only button hands control to FinishToSplashListener.
		case 0:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("应用开通失败，请检查网络连接，稍后重试！").setPositiveButton("确定", new FinishToSplashListener(this)).show();
			break;

		// Activation succeeded. The alert offers two ways on: confirm through
		// MainLaunchClickListener, or the negative "open token" button through
		// OtpTypeChooserListener.
		case 1:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("令牌开通成功！").setPositiveButton("确定", new MainLaunchClickListener(this)).setNegativeButton("打开令牌", new OtpTypeChooserListener(this)).show();
			break;

		case 3:
			// The isShowing check keeps a repeated code 3 from calling show on a dialog that is
			// already visible.
			if(activity.progressDialog != null && !activity.progressDialog.isShowing())
			{
				activity.progressDialog.show();
			}
			break;

		case 4:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("安全应用已开通成功！").setPositiveButton("确定", new OpenMainListener(this)).show();
			break;

		case 5:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("安全应用订购失败，请重试！").setPositiveButton("确定", new NoOpDismissListener(this)).show();
			break;

		case 6:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("初始化信息失败，\n请检查网络是否通畅。").setPositiveButton("确定", new CloseDialogListener(this)).show();
			break;

		case 7:
			if(activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("手机号未与序列号绑定成功，请到设置界面重新绑定").setPositiveButton("确定", new DismissOnlyListener(this)).show();
			break;

		default:
			break;
		}
	}
}
