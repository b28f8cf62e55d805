/*
 * ProgressDialog that keeps a reference to the owning UpdateTime screen and otherwise behaves as a
 * plain progress dialog.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class TimeProgressDialog extends ProgressDialog {
	final UpdateTime updateTime;

	TimeProgressDialog(UpdateTime updateTime, Context context) {
		super(context);
		this.updateTime = updateTime;
	}

}
