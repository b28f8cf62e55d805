/*
 * Shows prompts on SettingActivity for two message codes; other codes return. Code 1 offers to
 * fetch the serial number when the network is connected, and reports no connection otherwise. Code
 * 2 asks to send a charged binding SMS, with confirm going to SendBindSmsListener and cancel doing
 * nothing.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Handler;
import android.os.Message;

final class SettingDialogHandler extends Handler
{
	final SettingActivity activity;

	SettingDialogHandler(SettingActivity settingActivity)
	{
		super();
		activity = settingActivity;
	}

	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		switch(message.what)
		{
		case 1:
			if(activity.isNetworkConnected())
			{
				(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("未获取到软件序列号,立即获取？").setPositiveButton("确定", new FetchSerialClickListener(this)).show();
			} else
			{
				(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("当前无网络连接,请确保网络通畅。").setPositiveButton("确定", new NoNetworkDismissListener(this)).show();
			}
			break;

		// setCancelable(false) stops the back key from closing this dialog, so the user must pick
		// one of the two buttons.
		case 2:
			(new android.app.AlertDialog.Builder(activity)).setTitle("提示").setMessage("为确保天翼令牌安全使用，需发送一条短信(0.1元)将令牌与手机号进行绑定。").setCancelable(false).setPositiveButton("确定", new SendBindSmsListener(this)).setNegativeButton("取消", new NoOpClickListener(this)).show();
			break;

		default:
			return;
		}
	}
}
