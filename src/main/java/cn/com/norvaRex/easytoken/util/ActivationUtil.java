/*
 * Finishes every recorded activity and empties the list; activities has no initial value, so it
 * must be assigned before reset().
 */
package cn.com.norvaRex.easytoken.util;

import android.app.Activity;

import java.util.List;

/**
 * 记录打开的界面，reset() 时全部关闭。
 */
public class ActivationUtil {
	public static List<Activity> activities;

	public static void reset() {
		for (Activity activity : activities)
			activity.finish();
		activities.clear();
	}
}
