/*
 * Single-choice dialog handler for ordering an app. Tapping an item stores the choice. On confirm,
 * item 0 starts an SsoOrderTask with "1" when the app type is "1" and a QueryStateRunnable
 * otherwise, and item 1 starts an SsoOrderTask with "2". Both SsoOrderTask paths show the progress
 * dialog and post code 8 instead when the network is unavailable.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.widget.Toast;

final class OrderDialogClickListener implements
		android.content.DialogInterface.OnClickListener {

	private int choice;
	private String state;
	private String appId;
	final MainActivity activity;

	public OrderDialogClickListener(MainActivity activity, String appid)
	{
		this.activity = activity;
		// A default of 2 matches neither branch, so confirming without a selection does nothing.
		choice = 2;
		appId = appid;
		state = activity.tokenStore.getAppType(appid);
		// The constructor also writes appMode into the shared activity field.
		activity.appMode = activity.tokenStore.getAppMode(appid);
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// a non-negative value is the selected item, negative values are the dialog buttons
		if(which >= 0)
		{
			choice = which;
			return;
		}
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			if(choice == 0)
			{
				if(state.equals("1"))
				{
					activity.progressDialog.show();
					if(!activity.isNetworkAvailable())
					{
						activity.sendHandlerMessage(8);
					}else{
						activity.worker = new Thread(new SsoOrderTask(activity,appId,"1"));
						activity.worker.start();// 异步线程
					}	
				}else{
					// This path skips the network check and does not show the progress dialog
					// here.
					activity.worker = new Thread(new QueryStateRunnable(activity,appId));
					activity.worker.start();
				}
			}else if(choice == 1)
			{
				activity.progressDialog.show();
				if(!activity.isNetworkAvailable())
				{
					activity.sendHandlerMessage(8);
				}else{
					activity.worker = new Thread(new SsoOrderTask(activity,appId,"2"));
					activity.worker.start();// 异步线程
				}
			}
		}else if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			Toast.makeText(activity, "你没有选择任何东西", Toast.LENGTH_LONG).show();
		}
		return;
	}
}
