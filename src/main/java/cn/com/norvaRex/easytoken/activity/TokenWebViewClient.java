/*
 * Drives the token web page: shows the progress dialog while a page loads, replaces a failed load
 * with a bundled error page, and intercepts links. A link containing "seedType" is parsed into the
 * activity's app settings and starts activation: an app already in use gets a notice, an unbound
 * phone or changed SIM is first asked to bind by SMS, and otherwise the activation confirmation
 * opens. Any other link is loaded in the same WebView.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * WebViewClient 实现：页面加载、错误处理与 URL 拦截。
 */
final class TokenWebViewClient extends WebViewClient {
    final AllToken owner;

    TokenWebViewClient(AllToken owner) {
        this.owner = owner;
    }

    /**
     * Reached both directly and from BindSmsSendListener; confirm leads to
     * ConfirmActivateListener, cancel only closes. The message uses owner.appName as set by
     * TitleChromeClient.
     */
    final void showActivationConfirm() {
        new AlertDialog.Builder(owner).setTitle("提示")
                .setMessage("确认开通" + owner.appName + "的动态口令服务？")
                .setPositiveButton("确认", new ConfirmActivateListener(this))
                .setNegativeButton("取消", new CancelActivateListener(this)).show();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The null and showing checks let these callbacks run before the dialog exists and across
        // repeated page events.
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (owner.progressDialog != null && !owner.progressDialog.isShowing()) {
            owner.progressDialog.show();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
                                      String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failed load is stopped before the bundled error page is loaded in its place.
        view.stopLoading();
        view.loadUrl("file:///android_asset/error-network.html");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // indexOf > 0 requires the word after the first character; a URL starting with it is
        // loaded normally.
        if (url.indexOf("seedType") > 0) {
            // Without a "?" indexOf returns -1, so the whole URL is parsed as parameters.
            String paramStr = url.substring(url.indexOf("?") + 1);
            String paramItems[] = paramStr.split("&");
            for (String param : paramItems) {
                System.out.println(param);
                // Pairs without "=" or with an empty value are skipped; for "a=b=c" the split
                // gives [a, b, c] and only "b" is kept.
                String kv[] = param.split("=");
                if (kv.length >= 2) {
                    // Only appid is matched case-sensitively; unknown keys are ignored, and a
                    // setting missing from the URL keeps its earlier value on the activity.
                    if (kv[0].equals("appid")) {
                        owner.appId = kv[1];
                    } else if (kv[0].equalsIgnoreCase("appicon")) {
                        owner.pictureName = kv[1];
                    } else if (kv[0].equalsIgnoreCase("otptype")) {
                        owner.otpType = kv[1];
                    } else if (kv[0].equalsIgnoreCase("appfee")) {
                        owner.appType = kv[1];
                    } else if (kv[0].equalsIgnoreCase("keytype")) {
                        owner.keyType = kv[1];
                    } else if (kv[0].equalsIgnoreCase("otplen")) {
                        // A non-numeric otplen or seedtype throws NumberFormatException out of
                        // this method.
                        owner.otpLength = Integer.parseInt(kv[1]);
                    } else if (kv[0].equalsIgnoreCase("seedtype")) {
                        owner.seedType = Integer.parseInt(kv[1]);
                    } else if (kv[0].equalsIgnoreCase("feecode")){
                        owner.feeCode = kv[1];
                    } else if (kv[0].equalsIgnoreCase("appmode")) {
                        owner.appMode = kv[1];
                    }
                }
            }

            if (AllToken.isAppInUse(owner, owner.appId)) {
                new AlertDialog.Builder(owner).setTitle("提示").setMessage("已开通该令牌！")
                        .setPositiveButton("确认", new AlreadyOpenedDismissListener(this)).show();
            } else {
                // Bind flag and saved IMSI come from the prefs written by BindSmsSendListener.
                owner.bound = owner.prefs.getBoolean("bind", false);
                String imsiResult = owner.prefs.getString("imsi", null);
                System.out.println("取出的imsi为" + imsiResult);
                System.out.println("最新获得的imsi" + owner.readImsi());
                // With no saved IMSI a toast is shown and false is returned, so the WebView loads
                // the link itself and no dialog appears.
                if (imsiResult == null) {
                    System.out.println("错误！ imsi为空，停止操作");
                    Toast.makeText(owner.getApplicationContext(), "请检查sim卡!", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The bind prompt appears when the phone is unbound or the saved IMSI differs from
                // the current one; that difference also picks the message text.
                if (!owner.bound
                        || (!TextUtils.isEmpty(imsiResult) && !imsiResult.equals(owner
                        .readImsi()))) {
                    String msg = "";
                    if (!imsiResult.equals(owner.readImsi())) {
                        msg = "检测到您的SIM卡已更换，为确保天翼令牌安全，需再次发送一条信息(0.1元)将令牌与手机号进行绑定。";
                    } else {
                        msg = "为确保天翼令牌安全使用，需发送一条短信(0.1元)将令牌与手机号进行绑定。";
                    }
                    // The serial number is read now and handed to the listener for the SMS body.
                    final String serialNumber = owner.dbHelper.getSeriesNo();
                    new AlertDialog.Builder(owner).setTitle("提示").setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton("确定", new BindSmsSendListener(this, serialNumber))
                            .setNegativeButton("取消", new NoOpCancelListener(this)).show();
                } else
                    showActivationConfirm();
            }
        } else {
            // Other links load in the same view, and returning true keeps the system from handling
            // them elsewhere.
            view.loadUrl(url);
        }
        return true;
    }
}
