/*
 * Click listener that leaves the text activity through ActivityHistory.back, passing the hosting
 * ActivityGroup; the parent must be an ActivityGroup or the cast fails.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.view.View;

import cn.com.norvaRex.easytoken.util.ActivityHistory;

final class TextBackClickListener implements View.OnClickListener {
	final TextActivity activity;

	TextBackClickListener(TextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ActivityHistory.back((ActivityGroup) activity.getParent(), activity);
	}

}
