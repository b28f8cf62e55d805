package cn.com.norvaRex.easytoken.activity;

import android.view.View;
import android.widget.AdapterView;

final class TabItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final MainTabsActivity activity;

	TabItemClickListener(MainTabsActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView adapterview, View view,
			int index, long l) {
		activity.switchTab(index);
	}
}
