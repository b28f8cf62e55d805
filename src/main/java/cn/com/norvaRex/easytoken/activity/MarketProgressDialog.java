package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

final class MarketProgressDialog extends ProgressDialog
{
	final MarketActivity_Original activity;

	MarketProgressDialog(MarketActivity_Original marketactivity_original, Context context)
	{
		super(context);
		activity = marketactivity_original;
	}
}
