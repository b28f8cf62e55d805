/*
 * Back button for the web screen: it first offers the back key to the activity and, only if the
 * activity reports it unhandled, leaves through ActivityHistory.back in the hosting ActivityGroup.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;

import cn.com.norvaRex.easytoken.util.ActivityHistory;

final class WebBackClickListener implements View.OnClickListener {
	final WebActivity activity;

	WebBackClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		System.out.println("++++++++onclick++++++++++++" + activity.webView.canGoBack());
		// onKeyDown is called with a null KeyEvent, so the activity's key handling must not read
		// the event; a true return means the back step was consumed there.
		if (!activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
			ActivityHistory.back(((ActivityGroup) activity.getParent()), activity);
		}

	}

}
