/*
 * Runs unsubscribeApp off the main thread and posts code 1 on true or 0 on false, so MainHandler
 * shows the matching toast and refreshes the grid on success.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Message;

final class QueryStateRunnable implements Runnable {

	private String appId;
	final MainActivity activity;

	public QueryStateRunnable(MainActivity activity, String appid)
	{
		this.activity = activity;
		appId = appid;
	}

	public final void run()
	{
		Message msg = new Message();
		if(activity.unsubscribeApp(appId))
		{
			msg.what = 1;
		}else
		{
			msg.what = 0;
		}
		activity.messageHandler.sendMessage(msg);
	}
}
