/*
 * Long-press handler for the app grid that picks which dialog MainActivity shows: the revoke
 * dialog for app type "0", otherwise a dialog chosen by OTP state.
 */
package cn.com.norvaRex.easytoken.activity;

import android.view.View;
import android.widget.AdapterView;

final class AppListItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final MainActivity activity;
	AppListItemLongClickListener(MainActivity context){
		super();
		activity = context;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if(position == activity.appList.length){
			// Returning false for the extra cell leaves the long press unconsumed, so no dialog is
			// shown.
			return false;
		}else{
			String state = activity.tokenStore.getAppType(activity.appList[position]);
			// 长按显示退订界面
			if(state.equals("0")){
				activity.showRevokeDialog(activity.appList[position]);
			}else{
				int otpState = activity.tokenStore.getOtpState(activity.appList[position]);
				if (otpState == 4) {
					activity.showCancelOrderDialog(activity.appList[position]);
					return true;
				}
				// With charging confirmed, state 3 enables the app and falls through; the state is
				// reread after enableApp, so the logout dialog appears only if the app is now in
				// state 1 or 2.
				if(otpState == 3)
				{
					boolean b = activity.checkChargeState(activity.appList[position]);
					if(!b)
					{
						activity.showCancelOrderDialog(activity.appList[position]);
						return true;
					}else{
						activity.tokenStore.enableApp(activity.appList[position]);
					}
				}
				if(activity.tokenStore.getOtpState(activity.appList[position]) == 1
						|| activity.tokenStore.getOtpState(activity.appList[position]) == 2)
				{
					activity.showLogoutDialog(activity.appList[position]);	
				}
			}
			return true;
		}
	}

}
