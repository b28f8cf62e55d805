/*
 * Turns message codes into UI on the handler's thread: -1 toasts the "error" string from the
 * message bundle, 0 shows the progress dialog, and 1 closes it and replaces IntializeActivity with
 * MainTabsActivity. Other codes are ignored.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class IntializeHandler extends Handler {
    final IntializeActivity activity;

    public IntializeHandler(IntializeActivity intializeActivity)
    {
        super();
    	activity = intializeActivity; 
    }

    public final void handleMessage(Message msg)
    {
        // Messages are dropped while the current thread is interrupted.
        if(!Thread.currentThread().isInterrupted())
        switch(msg.what)
        {
        case -1: 
		  	Bundle bundle =  msg.getData();
			String errorMessage =  bundle.getString("error");
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        	break;
            case 0: 
            	activity.progressDialog.setTitle("提示");
            	activity.progressDialog.setMessage("正在初始化应用文件，请稍候...");
            	activity.progressDialog.show();
                break;
            case 1:
            	activity.progressDialog.dismiss();
            	Intent intent = new Intent(activity.getApplication(), MainTabsActivity.class);
                activity.startActivity(intent);
                // finish() removes IntializeActivity, so pressing back from the tabs does not
                // return to it.
                activity.finish();
                break;
            default:
                break;
        }
    }
}
