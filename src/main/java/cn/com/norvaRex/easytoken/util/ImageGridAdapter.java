/*
 * Supplies a grid with one cell per app id plus a trailing add cell. The constructor loads every
 * name and icon once from TokenDatabase and closes it, so later database changes show only in a
 * new adapter. Each getView builds a fresh vertical cell with a square icon and a centred label,
 * without reusing convertView.
 */
package cn.com.norvaRex.easytoken.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;

/**
 * 令牌九宫格：每个应用一格（图标、名称），最后一格为“添加”。
 */
public class ImageGridAdapter extends BaseAdapter {
	private final Context context;
	private final String[] names;
	private final Bitmap[] icons;

	public ImageGridAdapter(Context context, String[] appIds) {
		this.context = context;
		names = new String[appIds.length];
		icons = new Bitmap[appIds.length];
		TokenDatabase db = new TokenDatabase(context);
		for (int i = 0; i < appIds.length; i++) {
			names[i] = db.getAppName(appIds[i]);
			// decodeFile gives null for a missing or unreadable file; getView then shows the
			// launcher icon instead.
			icons[i] = BitmapFactory.decodeFile(db.getPicUrl(appIds[i]));
		}
		db.close();
	}

	public int getCount() {
		// The extra slot is the add cell, so an empty appIds array still yields a count of 1.
		return names.length + 1;
	}

	public Object getItem(int position) {
		// The add cell at position names.length has no app name, so it yields null.
		return position < names.length ? names[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 64 dp converted to pixels: on a screen with density 2.0 this is 128.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		if (position == names.length) {
			icon.setImageResource(android.R.drawable.ic_input_add);
			label.setText("添加");
		} else {
			if (icons[position] != null)
				icon.setImageBitmap(icons[position]);
			else
				icon.setImageResource(R.drawable.ic_launcher);
			label.setText(names[position]);
		}
		cell.addView(icon, new LinearLayout.LayoutParams(size, size));
		cell.addView(label);
		return cell;
	}
}
