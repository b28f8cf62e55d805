/*
 * Shows a remote page in an embedded WebView with JavaScript enabled, addressed with the device's
 * stored series number. WebViewClientImpl keeps every link inside this view, shows a progress
 * dialog from page start to page finish, and swaps in a bundled error page when loading fails. The
 * back key steps back through WebView history while there is any. onStop cancels the dialog and
 * drops it.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;

/** 
 * 应用WebView组件来加载需要的网页
 */  
public class WebActivity extends Activity {  
    WebView webView;
    String url;
	ProgressDialog loadingDialog;
	Context context;
	ImageButton backButton;
	private TokenDatabase tokenStore;
	/**
	 * Bundled asset page that is loaded in place of any page that fails.
	 */
	private final String errorUrl = "file:///android_asset/error-network.html"; 
  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.web);
        this.context = this;
        tokenStore=new TokenDatabase(this);
        // The series number is read only once, when the activity is created, and appended as a
        // query parameter.
        url="http://203.0.113.8/sotpcms/easykey/recomment.jsp?msisdn="
        		+tokenStore.getSeriesNo()+"&driver=1";
        //初始化一个进度对话框
        loadingDialog = new WebProgressDialog(this,this.context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		loadingDialog.setIndeterminate(false);//设置进度条是否不明确 
		loadingDialog.setCancelable(true);//设置进度条是否可以按退回键取消 
		backButton=(ImageButton) findViewById(R.id.back_button_web);
		backButton.setOnClickListener(new WebBackClickListener(this));
        webView=(WebView) findViewById(R.id.webview_web);
        //加载需要显示的网页  
        webView.getSettings().setJavaScriptEnabled(true);  
        webView.setWebViewClient(new WebViewClientImpl()); 
        webView.loadUrl(url);  
        //获取焦点
        webView.requestFocus(View.FOCUS_DOWN);
        //获取焦点
        webView.requestFocusFromTouch();
        //不显示webview的右向滚动条
	    webView.setVerticalScrollBarEnabled(false);
    }  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
     if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
      System.out.println("Test++++++inweb22++++++++");
      webView.goBack(); // goBack()表示返回WebView的上一页面    
      return true;  
     }  
     // Returning false leaves the key unhandled by this method, without calling the base
     // implementation.
     return false;  
    } 
    
    
	/**
	 * WebViewClient的子类
	 *
	 */
	private class WebViewClientImpl extends WebViewClient{
		//显示网页，如果停留在本地网页或者远程网页中，就必须进行覆盖  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
         // Loading the URL here and returning true keeps navigation inside this WebView instead of
         // handing it to another app.
         view.loadUrl(url);  
         return true;  
        }
        
        public void onPageStarted(WebView view, String url, Bitmap favicon) {   	
        	// loadingDialog is null after onStop, so page events that arrive later skip the
        	// dialog.
        	if (loadingDialog != null)//onStop后对话框已销毁
        		loadingDialog.show();
       }

        //加载完毕后的回调函数
        public void onPageFinished(WebView view, String url) {
        	if (loadingDialog != null)
        		loadingDialog.dismiss();
        	}
         //加载失败后回调
        public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed load is stopped and the view cleared before errorUrl is shown. That page
			// goes through this same client, so it also shows and dismisses the dialog.
			view.stopLoading();
			view.clearView();
			view.loadUrl(errorUrl);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		//销毁对话框（再次onStop时已销毁）
		if (loadingDialog != null)
			loadingDialog.cancel();
		// Nulling the field after cancel makes a second onStop and any later page callbacks skip
		// the dialog. It is not recreated when the activity restarts, so pages loaded after that
		// show no dialog.
		loadingDialog=null;
	}
}
