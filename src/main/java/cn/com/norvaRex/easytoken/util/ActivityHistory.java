/*
 * Holds one shared stack of screen names that ActivityNavigator pushes onto; back pops the current
 * screen and relaunches the one below through a new ActivityNavigator.
 */
package cn.com.norvaRex.easytoken.util;

import android.app.Activity;
import android.app.ActivityGroup;

import java.util.ArrayList;

/**
 * 界面切换记录，最后一个为当前界面。
 */
public class ActivityHistory {
	public static ArrayList<String> history = new ArrayList<String>();

	public static void printHistory() {
		System.out.println("history:" + history);
	}

	// 回到上一个界面；没有上一个界面时结束 activity（子界面结束时其 ActivityGroup 一并结束）
	public static void back(ActivityGroup group, Activity activity) {
		if (history.size() < 2) {
			activity.finish();
			return;
		}
		// Both removals are needed because launch adds the name again: [A,B,C] loses C, then B is
		// taken, and launching B leaves [A,B].
		history.remove(history.size() - 1);
		String name = history.remove(history.size() - 1);
		new ActivityNavigator(group.getLocalActivityManager().getActivity(name).getIntent(), group, name).launch();
	}
}
