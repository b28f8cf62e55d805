/*
 * Countdown thread for the token screen. Once per second it decrements refreshSeconds, wraps it
 * from 0 back to 30, shows it on the progress bar and posts what 1111 to the activity's handler,
 * which regenerates the code when the value is 30. It ends when interrupted, either through the
 * flag checked after each tick or through the InterruptedException from sleep, which the catch
 * absorbs.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Message;

final class WheelotpCountdownRunnable implements Runnable {
	final WheelotpActivity activity;

	WheelotpCountdownRunnable(WheelotpActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		try {
			while (true) {
				Thread.sleep(1000);
				// The visible sequence is 29 down to 1 and then 30: starting at 30, the 30th tick
				// takes the value from 1 to 0, it is reset to 30, and that tick triggers a new
				// code.
				activity.refreshSeconds--;
				if (0 == activity.refreshSeconds) {
					activity.refreshSeconds = 30;
				}

				activity.progressBar.setProgress(activity.refreshSeconds);
				Message msg = new Message();
				msg.what = 1111;
				activity.handler.sendMessage(msg);
				// Thread.interrupted() also clears the flag; the check comes after the message is
				// sent, so an interrupt during this tick still lets one update through.
				if (Thread.interrupted()){
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
