/*
 * Keeps all navigation of the web screen inside its WebView and ties the activity's loading dialog
 * to page loads: the dialog is shown when a page starts and dismissed when it finishes. A load
 * error replaces the page with an error page bundled in the app's assets. The loading dialog is
 * optional, and both places check it for null.
 */
package cn.com.norvaRex.easytoken.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewClientImpl extends WebViewClient {
	final WebActivity activity;

	private WebViewClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	// 供WebActivity创建实例
	WebViewClientImpl(WebActivity activity, byte unused) {
		// The byte argument is ignored; this constructor only forwards to the private one.
		this(activity);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {// 重载shouldOverrideUrlLoading方法
		// Loading the URL in the same view and returning true keeps link clicks from being handed
		// to an outside browser.
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Stopping first ends the failed load before the local error page replaces it.
		view.stopLoading();
		view.loadUrl("file:///android_asset/error-network.html");
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.show();
		}
	}

}
