/*
 * Background task that asks the token screen for the server time and posts 101 to its handler on
 * success or 100 on failure. Success needs fetchServerTime() to return true and serverTime to be
 * exactly 26 characters; because && short-circuits, the length is checked only after a successful
 * fetch.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Message;

final class WheelotpTimeSyncRunnable implements Runnable {
	final WheelotpActivity activity;

	WheelotpTimeSyncRunnable(WheelotpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		Message msg = new Message();
		if (activity.fetchServerTime() && (activity.serverTime.length() == 26)) {
			msg.what = 101;
			activity.handler.sendMessage(msg);
		} else {
			System.out.println("++++++++send message++++==");
			msg.what = 100;
			activity.handler.sendMessage(msg);
		}
	}

}
