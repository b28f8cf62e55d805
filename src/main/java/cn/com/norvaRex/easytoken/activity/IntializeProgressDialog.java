/*
 * A plain ProgressDialog built on the given context that also holds the IntializeActivity it was
 * made for.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.Context;

final class IntializeProgressDialog extends android.app.ProgressDialog {
    final IntializeActivity activity;

    IntializeProgressDialog(IntializeActivity intializeActivity, Context context)
    {
    	super(context);
    	activity = intializeActivity;
    }
}
