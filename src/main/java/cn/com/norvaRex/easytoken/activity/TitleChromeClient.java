/*
 * Copies each page title the WebView reports into owner.appName, which the activation confirmation
 * then shows as the name of the service.
 */
package cn.com.norvaRex.easytoken.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 标题 WebChromeClient。
 */
final class TitleChromeClient extends WebChromeClient {
    final AllToken owner;

    TitleChromeClient(AllToken owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        System.out.println("title =:" + title);
        owner.appName = title;
    }
}
