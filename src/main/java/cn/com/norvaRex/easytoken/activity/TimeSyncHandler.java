/*
 * Applies the result of a server time query on the handler's thread. The progress dialog is
 * dismissed first, whatever the outcome. What 1 parses the fetched time and stores its offset
 * through saveTimeDiff, what 0 shows a failure toast, and any other value only closes the dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 同步动作
 */
final class TimeSyncHandler extends Handler {
	final UpdateTime updateTime;

	TimeSyncHandler(UpdateTime updateTime)  {
		this.updateTime = updateTime;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		UpdateTime.progressDialog.dismiss();
		if (msg.what == 1) {
			// TimeSyncRunnable sends what 1 only for a 26-character string. Its first 19
			// characters have exactly the "yyyy-MM-dd HH:mm:ss" shape (4+1+2+1+2+1+2+1+2+1+2 =
			// 19), so the trailing 7 are cut before parsing.
			updateTime.timeString = updateTime.timeString.substring(0, 19);
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = null;
			try {
				dt = df.parse(updateTime.timeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The instant is parsed in the device's default time zone and passed to saveTimeDiff
			// in milliseconds.
			updateTime.saveTimeDiff(dt.getTime());
		} else if (msg.what == 0) {
			System.out.println("++++++++get message++++==");
			updateTime.toast = Toast.makeText(updateTime.getApplicationContext(), "自动获取标准时间失败，请稍后重试！",
					Toast.LENGTH_SHORT);
			updateTime.toast.show();
		}

	}

}
