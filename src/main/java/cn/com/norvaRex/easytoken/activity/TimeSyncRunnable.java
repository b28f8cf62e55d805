/*
 * Background task that asks UpdateTime for the server time and posts what 1 to its handler on
 * success or 0 on failure. Success needs fetchServerTime() to return true and timeString to be
 * exactly 26 characters; because && short-circuits, the length is checked only after a successful
 * fetch.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Message;

final class TimeSyncRunnable implements Runnable {
	final UpdateTime updateTime;

	TimeSyncRunnable(UpdateTime updateTime) {
		this.updateTime = updateTime;
	}
	@Override
	public final void run() {
		// A fresh Message is built on each run.
		Message msg = new Message();
		if (updateTime.fetchServerTime() && (updateTime.timeString.length() == 26)) {
			msg.what = 1;
			updateTime.handler.sendMessage(msg);

		} else {
			System.out.println("++++++++send message++++==");
			msg.what = 0;
			updateTime.handler.sendMessage(msg);

		}

	}

}
