/*
 * Single-choice unsubscribe dialog handler. Confirming with item 0 and app type "1" sends an SMS
 * of the fee code plus app id to a service number chosen by appMode, then resets and deletes the
 * app locally and posts code 1. For other app types it runs QueryStateRunnable on a worker thread.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;
import cn.com.norvaRex.easytoken.util.SmsSender;

final class OrderSmsClickListener implements
		android.content.DialogInterface.OnClickListener {

	private int choice;
	private String state;
	private String appId;
	final MainActivity activity;

	public OrderSmsClickListener(MainActivity activity, String appId)
	{
		this.activity = activity;
		// The default of 1 means confirming without picking item 0 does nothing.
		choice = 1;
		this.appId = appId;
		state = activity.tokenStore.getAppType(appId);
		// appMode is written to the activity here, so it reflects the app as it was when the
		// dialog was created.
		activity.appMode = activity.tokenStore.getAppMode(appId);
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		if(which >= 0)
		{
			choice = which;
			return;
		}
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			if(choice == 0)
			{
				activity.progressDialog.show();
				// 确定退订流程开始
				// 首先获取serviceId
				if(state.equals("1"))
				{
					String serviceId = activity.tokenStore.getFeeCode(appId, 1);

					String openMessage = serviceId + appId;
					System.out.println("openMessage:     " + openMessage);
					// An appMode other than "1" or "2" sends no SMS, yet the app is still reset
					// and deleted below.
					if(activity.appMode.equals("1"))
					{
						new SmsSender().sendSms(activity.getApplicationContext(),"10650000002", openMessage);
					}else if(activity.appMode.equals("2"))
					{
						new SmsSender().sendSms(activity.getApplicationContext(),"10650000001", openMessage);
					}
					activity.tokenStore.resetApp(appId);
					activity.tokenStore.deleteApp(appId);
					System.out.println("++++++++应用退订成功(sms)+++++++++");
					Message msg = new Message();
					msg.what = 1;
					activity.messageHandler.sendMessage(msg);
				}else{
					activity.worker = new Thread(new QueryStateRunnable(activity,appId));
					activity.worker.start();
				}
			}
		}else if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			Toast.makeText(activity, "你没有选择任何东西", Toast.LENGTH_LONG).show();
		}
	}
}
