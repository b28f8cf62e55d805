/*
 * Supplies the tab bar's icons: each position shows icons[position], except the focused one, which
 * shows selected[position]. selected needs an entry for any index passed to setFocus. Focus starts
 * at 0.
 */
package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 顶部标签栏：当前标签显示 *_choose 图标，其余显示普通图标。
 */
public class ImageSwitchAdapter extends BaseAdapter {
	private final Context context;
	private final int[] icons;
	private final int[] selected;
	private final int width;
	private int focus = 0;

	public ImageSwitchAdapter(Context context, int[] icons, int width, int[] selected) {
		this.context = context;
		this.icons = icons;
		this.width = width;
		this.selected = selected;
	}

	public void setFocus(int index) {
		focus = index;
		// Makes the grid call getView again, so the new focus is drawn.
		notifyDataSetChanged();
	}

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return icons[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		// Each cell has a fixed width; with adjustViewBounds the height follows the image's aspect
		// ratio.
		image.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT));
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(position == focus ? selected[position] : icons[position]);
		return image;
	}
}
