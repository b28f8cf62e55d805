/*
 * Runs the splash follow-up steps in order: the static serial-number request first, then the
 * activity's own run() on the current thread.
 */
package cn.com.norvaRex.easytoken.activity;

/**
 * 初始化后继动作
 */
final class SplashNextRunnable implements Runnable {
	final SplashActivity activity;

	SplashNextRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		SplashActivity.requestSerialNumber();
		activity.run();
	}

}
