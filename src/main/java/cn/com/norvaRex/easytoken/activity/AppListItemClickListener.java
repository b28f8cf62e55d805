/*
 * Handles taps on MainActivity's app grid. A tap on the extra cell opens AllToken, first fetching
 * a serial number if none is stored. A tap on an app reads its OTP state and type from tokenStore,
 * then either warns about charging, enables the app or opens the matching OTP screen. If the IMSI
 * saved in prefs is non-empty and differs from the current subscriber id, it posts code 4 to
 * MainHandler instead of opening a screen.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

final class AppListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final MainActivity activity;
	AppListItemClickListener(MainActivity context){
		super();
		activity = context;
	}
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		Intent intent;
		final ActivityGroup group;

		// A position equal to appList.length is the extra cell after the apps, so it is not used
		// as an index into appList.
		if(position == activity.appList.length){
			if ("".equals(activity.serialNumber)) {
				// If the serial request fails, code 5 makes MainHandler show the network-error
				// dialog and the launch is abandoned; on success the new number is reread from
				// tokenStore.
				if (!SplashActivity.requestSerialNumber()) {
					Message msg = new Message();
			        msg.what = 5;
			        activity.messageHandler.sendMessage(msg);
					return;
				} else {
					activity.serialNumber = activity.tokenStore.getSeriesNo();
				}
			}
			intent = new Intent(activity, AllToken.class);
			group = (ActivityGroup)activity.getParent();
			ActivityNavigator navigator = new ActivityNavigator(intent, group, "AllToken");
			navigator.launch();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("appid", activity.appList[position]);
			int otpState = activity.tokenStore.getOtpState(activity.appList[position]);
			
			// State 4 locks the app and shows an opened-successfully dialog; the checks below read
			// the state again, so they see its value after lockApp.
			if (otpState == 4) {
				System.out.println("otp state = 4");
				String openMessage = "ZGRBDG01" + activity.appList[position];
				System.out.println("openMessage:     " + openMessage);
				activity.tokenStore.lockApp(activity.appList[position]);
				new AlertDialog.Builder(activity)
					.setTitle("提示")
					.setMessage("应用开通成功！回复确认开通短信后正常使用！")
					.setPositiveButton("确定", new OpenSuccessDismissListener(this))
					.show();
			}
			
			// State 3 never opens a screen on this tap: an uncharged app gets a toast, and a
			// charged one is enabled so a later tap can reach the OTP screens.
			if(activity.tokenStore.getOtpState(activity.appList[position]) == 3) {
				if(!activity.checkChargeState(activity.appList[position])) {
					activity.toast = Toast.makeText(activity.getApplicationContext(), "应用未计费,暂时无法使用", Toast.LENGTH_SHORT);
					activity.toast.show();
				} else {
					activity.tokenStore.enableApp(activity.appList[position]);
				}
			}
			else if(activity.tokenStore.getOtpState(activity.appList[position]) == 1 || activity.tokenStore.getOtpState(activity.appList[position]) == 2) {
				// Type 4 opens WheelotpActivity, types 1 and 3 open ChgOtpActivity with their own
				// type, and types 0 and 2 open ChgOtpActivity with otpType forced to 0.
				if(activity.tokenStore.getOtpType(activity.appList[position]) == 4) {
					activity.savedImsi = activity.prefs.getString("imsi", null);
					// A null or empty saved IMSI counts as a match, so an app whose state is 1 or
					// 2 opens straight to its OTP screen.
					if(!TextUtils.isEmpty(activity.savedImsi) && !activity.savedImsi.equals(activity.subscriberId)) {
						Message message = new Message();
						message.what = 4;
						activity.messageHandler.sendMessage(message);
					}else{
						Intent smsIntent = new Intent(activity, WheelotpActivity.class);
						smsIntent.putExtras(bundle);
						activity.startActivity(smsIntent);
					}
					
				} else if (activity.tokenStore.getOtpType(activity.appList[position]) == 3 || 
						activity.tokenStore.getOtpType(activity.appList[position]) == 1) {
				    activity.savedImsi = activity.prefs.getString("imsi", null);
					if(!TextUtils.isEmpty(activity.savedImsi) && !activity.savedImsi.equals(activity.subscriberId)) {
						Message message = new Message();
						message.what = 4;
						activity.messageHandler.sendMessage(message);
					}else{
						Intent challengeIntent = new Intent(activity, ChgOtpActivity.class);
						bundle.putInt("otpType", activity.tokenStore.getOtpType(activity.appList[position]));
						challengeIntent.putExtras(bundle);
						activity.startActivity(challengeIntent);
					}
				} else if (activity.tokenStore.getOtpType(activity.appList[position]) == 0 ||
						activity.tokenStore.getOtpType(activity.appList[position]) == 2) {
					
					activity.savedImsi = activity.prefs.getString("imsi", null);
					if(!TextUtils.isEmpty(activity.savedImsi) && !activity.savedImsi.equals(activity.subscriberId)) {
						Message message = new Message();
						message.what = 4;
						activity.messageHandler.sendMessage(message);
					}else{

						Intent tokenIntent = new Intent(activity, ChgOtpActivity.class);
						bundle.putInt("otpType", 0);
						tokenIntent.putExtras(bundle);
						activity.startActivity(tokenIntent);
					}
				}
			}
		}
	}

}
