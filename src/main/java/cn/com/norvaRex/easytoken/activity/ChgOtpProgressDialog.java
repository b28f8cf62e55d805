/*
 * A ProgressDialog that only keeps a reference to the ChgOtpActivity it was created for.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class ChgOtpProgressDialog extends ProgressDialog {
	final ChgOtpActivity activity;

	ChgOtpProgressDialog(ChgOtpActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

}
