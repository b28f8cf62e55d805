/*
 * Background thread that sends ChgOtpActivity's app id, serial number and counter to the server
 * for calibration and posts the result to the activity's handler.
 */
package cn.com.norvaRex.easytoken.activity;

import java.io.IOException;
import cn.com.norvaRex.easytoken.util.HttpFetcher;

final class CorrectOtpThread extends Thread {
	final ChgOtpActivity activity;

	CorrectOtpThread(ChgOtpActivity chgOtpActivity)
	{
		super();
		activity = chgOtpActivity;
	}

	public final void run()
	{
		String url;
		url="http://203.0.113.4:8081/sotpas_server/correctOtpCou?appid="+activity.appId
			+"&sn="+activity.serialNumber+"&counter="+activity.counter;
		System.out.println("校准地址为："+url);
		try
		{
			// An IOException posts what 3 and returns; any other exception is only printed and
			// still posts what 2, the same code as success.
			sleep(1000L);	
			HttpFetcher.fetch(url);
		}catch (IOException e)
		{
			e.printStackTrace();
			activity.msg.what = 3; // the calibration did not reach the server
			activity.mHandler.sendMessage(activity.msg);
			return;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		activity.msg.what = 2;
		activity.mHandler.sendMessage(activity.msg);
	}
}
