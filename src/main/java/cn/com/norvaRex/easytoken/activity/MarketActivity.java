/*
 * Shows a market web page whose URL carries the user's phone number when one can be found.
 * onCreate builds the query URLs from the stored serial number. A background thread then fetches
 * an XML reply, takes the text of its first child element as the number, and posts back to the UI
 * thread to build the page URL and set up the WebView and its back button. onKeyDown walks the
 * WebView history, and the hosting tab group calls it before handling Back itself.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.NetUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MarketActivity extends Activity {
    String marketurl;
    private TokenDatabase tokenStore;
    private static String TAG = "ReadXMLTest";
    String msisdn;
    String msisdnpara = "msisdn=";
    WebView wv;
    String sn;
    String numberurl;
    String bulletinurl;
    Context context;
    ProgressDialog pd;
    ImageButton back;

    /**
     * Blocking: it returns the first child text of the XML at numberurl, or null when the request,
     * parse or lookup fails. An empty result Vector makes elementAt(0) throw, which the catch
     * turns into null.
     */
    private String queryPhoneNumber(String softSn) {
        String xmlNodeValue = null;
        try {
            System.out.println("getPhoneNumberURL" + this.numberurl);
            InputStream in = NetUtil.openStream(this.numberurl);
            try {
                Vector xmlVector = MarketActivity.parseXml(in);
                System.out.println("s" + xmlVector);
                xmlNodeValue = (String) xmlVector.elementAt(0);
                System.out.println("sb" + xmlNodeValue);
            } finally {
                // The inner finally closes the stream even when parsing or elementAt throws; the
                // outer catches then map the failure to null.
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            xmlNodeValue = null;
        } catch (Exception e) {
            e.printStackTrace();
            xmlNodeValue = null;
        }
        return xmlNodeValue;
    }

    /**
     * Collects the text of each direct child of the root in document order, ignoring names and
     * nested elements; for example, <r><a>1</a><b>x</b></r> gives ["1", "x"]. On a parse error it
     * logs and returns whatever was gathered so far, possibly nothing.
     */
    private static Vector parseXml(InputStream in) {
        Log.i(TAG, "parserSimpleXml.......");
        Vector xmlVector = new Vector();
        try {
            SAXReader reader = SAXReader.createDefault(); // 不解析外部实体
            Document doc = reader.read(in);
            Element root = doc.getRootElement();
            Iterator iter = root.elementIterator();
            while (iter.hasNext()) {
                Element e = (Element) (iter.next());
                String nodeName = e.getName();
                String nodeText = e.getText();

                Log.i(TAG, "parserXml: name:" + nodeName + "-- value:" + nodeText);
                xmlVector.add(nodeText);
            }
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        return xmlVector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);
        tokenStore = new TokenDatabase(this);
        sn = tokenStore.getSeriesNo();
        this.numberurl = "http://203.0.113.8/sotpms/GetMsisdn?sn=" + sn;
        this.bulletinurl = "http://203.0.113.4:8081/sotpas/EasykeyNotice?msisdn=" + sn;

        wv = (WebView) this.findViewById(R.id.webview_market);
        context = this;
        // Network work runs on this separate thread. Every view change is posted back through
        // runOnUiThread, because views may only be touched on the UI thread.
        new Thread() {
            public void run() {
                msisdn = queryPhoneNumber(sn);//得到 手机号
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A null or empty number drops the parameter, leaving a query that starts
                        // "?&soft_sn="; otherwise the parameter becomes msisdn= plus the number.
                        if (msisdn == null || "".equals(msisdn)) {
                            msisdnpara = "";
                        } else {
                            msisdnpara = msisdnpara + msisdn;
                        }
                        System.out.println("httptest success");

                        marketurl = "http://203.0.113.4:8081/sotpas/EasykeyNotice?" + msisdnpara + "&soft_sn=" + sn;
                        back = (ImageButton) findViewById(R.id.back_button_market);
                        // Starts hidden because the first page has nothing behind it; onKeyDown
                        // shows or hides it as the history changes.
                        back.setVisibility(View.INVISIBLE);
                        back.setOnClickListener(new BackButtonClickListener(MarketActivity.this));
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.setWebViewClient(new cn.com.norvaRex.easytoken.activity.MarketWebViewClient(MarketActivity.this));
                        wv.loadUrl(marketurl);
                        wv.setVerticalScrollBarEnabled(false);
                        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }
                });
            }
        }.start();
    }

    private class MarketWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (pd != null) {
                pd.cancel();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //使返回后退可用
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && wv.canGoBack()) {
            System.out.println("Test++++++inmarket22++++++++");
            // canGoBackOrForward(-2) is false when at most one page lies behind. In that case this
            // goBack lands on the first page, and the back button is hidden.
            boolean first = !wv.canGoBackOrForward(-2); // 退回后是否到了首页
            wv.goBack();
            if (first) {
                back.setVisibility(View.INVISIBLE);
            } else {
                back.setVisibility(View.VISIBLE);
            }
            return true;
        }
        // Returning false when the WebView has no history lets MainTabsActivity continue with its
        // own Back handling.
        return false; //不执行父类点击事件
    }

    @Override
    protected void onResume() {
        // A new dialog is built on every resume, replacing any earlier one; onStop cancels it and
        // drops the reference.
        pd = new MarketProgressDialog(this, context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(false);
        pd.setCancelable(true);
        pd.onBackPressed();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the store opened in onCreate, after the framework's stop handling has run.
        tokenStore.close();
        if (pd != null) {
            pd.cancel();
            pd = null;
        }

    }


}
