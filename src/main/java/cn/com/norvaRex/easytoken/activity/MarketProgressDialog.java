/*
 * A ProgressDialog for the given context that also keeps the MarketActivity that created it. It
 * adds no behavior of its own.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class MarketProgressDialog extends ProgressDialog
{
	final MarketActivity activity;

	MarketProgressDialog(MarketActivity marketActivity, Context context)
	{
		super(context);
		activity = marketActivity;
	}
}
