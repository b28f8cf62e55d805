/*
 * Forwards each tap on a tab bar item to MainTabsActivity.switchTab, passing the tapped position
 * unchanged and ignoring the view and id.
 */
package cn.com.norvaRex.easytoken.activity;

import android.view.View;
import android.widget.AdapterView;

final class TabItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final MainTabsActivity activity;

	TabItemClickListener(MainTabsActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view,
			int position, long id) {
		activity.switchTab(position);
	}
}
