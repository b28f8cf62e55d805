/*
 * Shows a named screen inside the tab group: the group's LocalActivityManager starts or reuses the
 * activity, its window replaces the content of MainTabsActivity's static container, the name is
 * pushed onto ActivityHistory, and the matching tab is highlighted. MainTabsActivity.container and
 * tabAdapter must be set before launch is called.
 */
package cn.com.norvaRex.easytoken.util;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;
import android.widget.LinearLayout;

import cn.com.norvaRex.easytoken.activity.MainTabsActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 在 MainTabsActivity 的容器中切换界面，并记入 ActivityHistory。
 */
public class ActivityNavigator {
	// 顶部标签对应的界面，顺序同 MainTabsActivity.switchTab
	private static final List<String> TABS = Arrays.asList("MainActivity", "MarketActivity", "TokenPassword", "SettingActivity");
	private final Intent intent;
	private final ActivityGroup group;
	private final String name;

	public ActivityNavigator(Intent intent, ActivityGroup group, String name) {
		this.intent = intent;
		this.group = group;
		this.name = name;
	}

	public void launch() {
		Window window = group.getLocalActivityManager().startActivity(name,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		MainTabsActivity.container.removeAllViews();
		MainTabsActivity.container.addView(window.getDecorView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ActivityHistory.history.add(name);
		// Names not in TABS give -1 and leave the highlight unchanged; "MarketActivity" gives 1.
		int tab = TABS.indexOf(name);
		if (tab >= 0)
			MainTabsActivity.tabAdapter.setFocus(tab);
	}
}
