/*
 * Back button for MarketActivity's web view. It forwards a back key press with a null KeyEvent and
 * hides the button when onKeyDown reports the key was not consumed.
 */
package cn.com.norvaRex.easytoken.activity;

import android.view.View;

final class BackButtonClickListener implements android.view.View.OnClickListener
{
	final MarketActivity activity;

	BackButtonClickListener(MarketActivity marketActivity)
	{
		activity = marketActivity;
	}

	public final void onClick(View view)
	{
		System.out.println("++++++++onclick++++++++++++" + activity.wv.canGoBack());
		if(!activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null))
		{
			activity.back.setVisibility(View.INVISIBLE);
		}
	}
}
