/*
 * Supplies twelve button labels in a fixed order; a position is both the item id and the index
 * into KEYS, so a click listener can map the clicked position straight to its key.
 */
package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

/**
 * 启动密码键盘：按 PasswordKeypadListener 读取的顺序排列（1..9、清除、0、退格）。
 */
public class KeypadAdapter extends BaseAdapter {
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "清除", "0", "退格" };
	private final Context context;

	public KeypadAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return KEYS.length;
	}

	public Object getItem(int position) {
		return KEYS[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Button key = new Button(context);
		key.setText(KEYS[position]);
		// 由 GridView 处理点击
		key.setFocusable(false);
		// A clickable, focusable Button would take the touch itself, and the grid's item click
		// would never fire.
		key.setClickable(false);
		return key;
	}
}
