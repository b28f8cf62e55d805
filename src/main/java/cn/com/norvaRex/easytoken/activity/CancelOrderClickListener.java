/*
 * Handler for a single-choice cancel dialog: tapping an item records the choice, and confirming
 * with item 0 resets and deletes the app locally and posts code 1 so MainHandler refreshes the
 * grid.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

final class CancelOrderClickListener implements
		android.content.DialogInterface.OnClickListener {

	private int choice;
	private String appId;
	final MainActivity activity;

	public CancelOrderClickListener(MainActivity activity, String appId)
	{
		this.activity = activity;
		// The choice defaults to item 1, so confirming without picking anything only shows a
		// cancelled toast.
		choice = 1;
		this.appId = appId;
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
				activity.tokenStore.resetApp(appId);
				activity.tokenStore.deleteApp(appId);
				System.out.println("++++++++应用退订成功(sms)+++++++++");
				Message msg = new Message();
				msg.what = 1;
				activity.messageHandler.sendMessage(msg);
			}else if(choice == 1) 
			{
				Toast.makeText(activity, "取消操作", Toast.LENGTH_LONG).show();
			}
		}else if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			Toast.makeText(activity, "你没有选择任何东西", Toast.LENGTH_LONG).show();
		}
	}
}
