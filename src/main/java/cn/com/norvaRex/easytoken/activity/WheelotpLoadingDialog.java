/*
 * ProgressDialog that keeps a reference to the owning WheelotpActivity and otherwise behaves as a
 * plain progress dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class WheelotpLoadingDialog extends ProgressDialog {
	final WheelotpActivity activity;

	WheelotpLoadingDialog(WheelotpActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

}
