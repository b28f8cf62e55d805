/*
 * Waits two seconds, then calls resetExitPending on MainTabsActivity. An interrupted sleep skips
 * the reset and only prints the stack trace.
 */
package cn.com.norvaRex.easytoken.activity;

final class DelayedStartTask implements Runnable {
	final MainTabsActivity activity;

	DelayedStartTask(MainTabsActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			Thread.sleep(2000);
			activity.resetExitPending();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
