/*
 * Shows the grid of active token apps and drives their unsubscription. onCreate loads the active
 * app ids from TokenDatabase into the grid and wires the click listeners. onResume walks the ids
 * returned by getPendingAppIds and, once an app's stop month has passed, either sends an SMS and
 * removes the app locally or starts a background QueryStateRunnable for it. checkChargeState and
 * unsubscribeApp make blocking HTTP calls whose replies ResponseParser splits into positional
 * fields, and messageHandler carries results back as Message what codes. The store is opened in
 * onCreate and closed in onStop.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ImageGridAdapter;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;
import cn.com.norvaRex.easytoken.util.SmsSender;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends Activity {
    GridView gridView;
    TokenDatabase tokenStore;
    String[] appList;
    /**
     * Refreshed from the store on every onResume; each id in it is checked against its stop date
     * in that method.
     */
    private String[] pendingAppIds;
    String appMode;
    Toast toast;
    Handler messageHandler;
    String savedImsi;
    String subscriberId;
    String serialNumber;
    /**
     * Holds only the most recently started query thread; threads started earlier in the same
     * onResume loop keep running without a reference here.
     */
    Thread worker;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    private ImageView[] logoViews = new ImageView[8];
    private WebView exitWebView;
    /**
     * Labels for the revoke dialog; showRevokeDialog preselects index 2, the cancel entry.
     */
    String[] revokeOptions = {"令牌立即退订", "令牌保留到月底", "取消"};
    /**
     * Labels for the two unsubscribe dialogs, which both preselect index 1, the cancel entry.
     */
    String[] unsubscribeOptions = {"注销", "取消"};

    /**
     * Posts a Message carrying only the what code. messageHandler is first assigned in onResume,
     * so this must not run before the first resume.
     */
    void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        this.messageHandler.sendMessage(message);
    }

    /**
     * Uses the same layout as showCancelOrderDialog and differs only in its listener; one listener
     * object receives both the list choice and the button presses.
     */
    void showLogoutDialog(String appId) {
        OrderSmsClickListener listener = new OrderSmsClickListener(this, appId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要注销" + tokenStore.getAppName(appId) + "动态口令服务？");
        builder.setSingleChoiceItems(unsubscribeOptions, 1, listener);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", listener);
        builder.show();
    }

    void showCancelOrderDialog(String appId) {
        CancelOrderClickListener listener = new CancelOrderClickListener(this, appId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要注销" + tokenStore.getAppName(appId) + "动态口令服务？");
        builder.setSingleChoiceItems(unsubscribeOptions, 1, listener);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", listener);
        builder.show();
    }

    void showRevokeDialog(String appId) {
        OrderDialogClickListener listener = new OrderDialogClickListener(this, appId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要退订" + tokenStore.getAppName(appId) + "动态口令服务？");
        builder.setSingleChoiceItems(revokeOptions, 2, listener);
        builder.setPositiveButton("确定", listener);
        builder.setNegativeButton("取消", listener);
        builder.show();
    }

    //查询计费状态
    final boolean checkChargeState(String appId) {
        // Blocks on network I/O. It defaults to false and keeps that value on any exception,
        // including a reply with fewer than ten fields, where fields[9] throws.
        boolean isActive = false;

        try {
            String queryUrl = "http://203.0.113.8/sotpms_server/GetChargeState?appid="
                    + appId
                    + "&softSn="
                    + tokenStore.getSeriesNo();
            String chargeState = "";
            InputStream in = NetUtil.openStream(queryUrl);
            String[] fields = ResponseParser.parse(in);
            chargeState = fields[9];
            System.out.println("check result:" + chargeState);
            System.out.println("queryUrl is :" + queryUrl);
            in.close();
            // Maps the state field: "0" gives true and "1" gives false. Any other value leaves the
            // default false.
            if ("1".equals(chargeState)) {
                isActive = false;
            } else if ("0".equals(chargeState)) {
                isActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return isActive;
    }

    /**
     * Sends operation e for the app to the server address stored in the database, passing the
     * serial number as msisdn. It then reads the result code from field index 2 of the parsed
     * reply. Only code "0" resets the app in the store and returns true; any other code or any
     * exception returns false.
     */
    final boolean unsubscribeApp(String appId) {
        boolean status = false;
        String baseUrl = tokenStore.getServUrl();
        String surl = baseUrl + "/sotpms_server/SOTPMSTSServer?optype=e&appid=" + appId + "&msisdn=" + tokenStore.getSeriesNo();
        System.out.println("appid=" + appId);
        String imei = tokenStore.getIccid();
        System.out.println("imei=" + imei);
        System.out.println("surl=" + surl);
        InputStream in = null;
        try {
            String[] fields = null;
            HttpGet request = new HttpGet(surl);
            HttpParams httpParameters = new BasicHttpParams();
// Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            // The client is built from these params, so the 5000 ms limit applies to connecting
            // only. No read timeout is set here, so a stalled reply can still block this call.
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                in = response.getEntity().getContent();
            }

            fields = ResponseParser.parse(in);
            String resultcode = fields[2];
            String sn = fields[3];
            System.out.println("resultcode=" + resultcode);
            System.out.println("sn=" + sn);
            if ("0".equals(resultcode)) {
                // The local reset happens only after the server reports success, so a refused
                // request leaves the store as it was.
                tokenStore.resetApp(appId);
                Log.i("system", "++++++++应用退订成功+++++++++");
                status = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path and closes the stream if one was obtained. Close errors are
            // swallowed so they cannot change the returned status.
            try { if (in != null) in.close(); } catch (Exception e) { }
        }
        return status;
    }

    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nfi = cm.getActiveNetworkInfo();
        return nfi != null && nfi.isConnected();
    }

    /**
     * appList is read only here, so the grid shows the apps that were active when the activity was
     * created. The progress dialog is configured for later use but is not shown by this method.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tab1);
        this.prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        TelephonyManager phoneMgr =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        System.out.println("-----" + phoneMgr.getSubscriberId());
        this.subscriberId = phoneMgr.getSubscriberId();
        gridView = (GridView) findViewById(R.id.mygrid);
        tokenStore = new TokenDatabase(this);
        // A spinner dialog that the user cannot cancel.
        progressDialog = new MainProgressDialog(this, this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍候...");
        appList = tokenStore.getActiveAppIds();
        this.exitWebView = (WebView) findViewById(R.id.exitWV);
        // JavaScript is on and LOAD_NO_CACHE makes every load go to the network instead of the
        // cache.
        exitWebView.getSettings().setJavaScriptEnabled(true);
        this.exitWebView.requestFocusFromTouch();
        this.exitWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        this.exitWebView.setVerticalScrollBarEnabled(true); //垂直显示小方块
        this.exitWebView.setHorizontalScrollbarOverlay(false);
        exitWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        gridView.setAdapter(new ImageGridAdapter(this, appList));//绑定适配器
        gridView.setOnItemClickListener(new AppListItemClickListener(this));//为控件绑定监听器
        gridView.setOnItemLongClickListener(new AppListItemLongClickListener(this));
    }

    /**
     * Recreates messageHandler first, so the loop below can post to it.
     */
    @Override
    protected void onResume() {
        this.messageHandler = new MainHandler(this);
        this.pendingAppIds = tokenStore.getPendingAppIds();
        Calendar c = Calendar.getInstance();
        // The key is the year followed by the zero-based month with no padding. January appends
        // "0", March "2" and December "11", so stored stop dates match only if they use the same
        // form.
        String currentYear =c.get(Calendar.YEAR)+"";
        int i=c.get(Calendar.MONTH);
        String currentMonth= i+"";
        String currentYearMonth=currentYear+currentMonth;
        for (int pendingIndex = 0; pendingIndex < pendingAppIds.length; pendingIndex++) {
            String appId = pendingAppIds[pendingIndex];
            String stopdate=tokenStore.getStopDate(appId);
            String appType=tokenStore.getAppType(appId);
            String appMode=tokenStore.getAppMode(appId);
            // An app whose stop date is the current month stays pending until a resume in a later
            // month.
            if(stopdate.equals(currentYearMonth)){//本月内退订的暂不处理
            }else{//已经不是本月，退订应用
                // For type "1" apps the SMS text is the kind-1 fee code followed by the app id,
                // and the mode picks the destination number. A mode other than "1" or "2" sends
                // nothing, but the app is still reset and deleted below.
                if(appType.equals("1")){//短信退订令牌
                    String openMessage=tokenStore.getFeeCode(appId,1)+appId;
                    System.out.println("openMessage:"+openMessage);
                    if(appMode.equals("1")){
                        SmsSender smsSender=new SmsSender();
                        smsSender.sendSms(getApplicationContext(),"106500000",openMessage);
                    }else if(appMode.equals("2")){
                        SmsSender smsSender=new SmsSender();
                        smsSender.sendSms(getApplicationContext(),"10650000000",openMessage);
                    }
                    // The local reset and delete follow straight after sendSms returns; nothing
                    // here waits for a delivery result. Message code 1 is posted afterwards.
                    tokenStore.resetApp(appId);
                    tokenStore.deleteApp(appId);
                    System.out.println("++++++++应用退订成功(sms)+++++++++");
                    Message msg = new Message();
                    msg.what = 1;
                    this.messageHandler.sendMessage(msg);
                }else{//其他的都去查询
                    // Every other type gets its own thread per app, so several queries can run at
                    // once; the loop does not wait for any of them.
                    this.worker = new Thread(new QueryStateRunnable(this, appId));
                    this.worker.start();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closes the store that onCreate opened.
        tokenStore.close();
        super.onStop();
    }
}
