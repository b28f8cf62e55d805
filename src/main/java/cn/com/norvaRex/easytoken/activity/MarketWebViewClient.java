/*
 * Links MarketActivity's web view to its progress dialog and back button. The dialog is shown when
 * a page starts and dismissed when it finishes. Each link load decides the back button's
 * visibility and then loads in this same view.
 */
package cn.com.norvaRex.easytoken.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MarketWebViewClient extends WebViewClient
{
	final MarketActivity activity;

	MarketWebViewClient(MarketActivity marketActivity)
	{
		activity = marketActivity;
	}

	public final void onPageFinished(WebView webview, String s)
	{
		super.onPageFinished(webview, s);
		if(activity.pd != null && activity.pd.isShowing())
		{
			activity.pd.dismiss();
		}
	}

	public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
	{
		super.onPageStarted(webview, s, bitmap);
		if(activity.pd != null && !activity.pd.isShowing())
		{
			activity.pd.show();
		}
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		System.out.println("url=" + s);
		// Only the exact notice address with an empty msisdn value hides the back button. Any
		// other URL shows it.
		if(!s.equals("http://203.0.113.4:8081/sotpas/EasykeyNotice?msisdn="))
		{
			activity.back.setVisibility(View.VISIBLE);
		} else
		{
			activity.back.setVisibility(View.INVISIBLE);
		}
		webview.loadUrl(s);
		// Returning true after loadUrl keeps navigation inside this web view.
		return true;
	}
}
