/*
 * ProgressDialog that keeps a reference to the owning WebActivity and otherwise behaves as a plain
 * progress dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class WebProgressDialog extends ProgressDialog {
	final WebActivity activity;

	WebProgressDialog(WebActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

}
