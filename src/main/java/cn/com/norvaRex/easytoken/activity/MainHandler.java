/*
 * Turns codes posted by MainActivity's listeners and worker threads into UI on the handler's
 * thread: unsubscribe failure or success, calibration done, open success, SIM change and network
 * errors. Code 1 rereads the active app ids and rebuilds the grid adapter, so removed apps
 * disappear. Codes 5 to 8 dismiss the progress dialog only if it exists and is showing; codes 0, 1
 * and 2 dismiss it without checking.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import cn.com.norvaRex.easytoken.util.ImageGridAdapter;

final class MainHandler extends Handler {

	final MainActivity activity;

	MainHandler(MainActivity mainActivity)
	{
		super();
		activity = mainActivity;
	}

	public final void handleMessage(Message msg)
	{	
		super.handleMessage(msg);
		switch (msg.what)
		{
		case 0:
			activity.progressDialog.dismiss();
			// 退订失败
			activity.toast = Toast.makeText(activity.getApplicationContext(), "退订应用失败，可能是网络问题或服务器维护中，请稍后重试！",Toast.LENGTH_LONG);
			activity.toast.show();
			break;
		case 1:
			activity.progressDialog.dismiss();
			System.out.println("退订成功");
			activity.toast = Toast.makeText(activity.getApplicationContext(),"应用退订成功！", Toast.LENGTH_SHORT);
			activity.toast.show();
			// appList is replaced before the adapter, because AppListItemClickListener treats
			// appList.length as the index of the extra cell.
			activity.appList = activity.tokenStore.getActiveAppIds();
			activity.gridView.setAdapter(new ImageGridAdapter(activity, activity.appList));
			break;
		case 2:
			activity.progressDialog.dismiss();
			System.out.println("校准应用成功！");
			break;
		case 3:
			new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage("应用开通成功！回复确认开通短信后正常使用！")
				.setPositiveButton("确定", new DismissClickListener(this))
				.show();
			break;
		case 4:
			// The serial number is read here and passed to SmsConfirmClickListener, which puts it
			// in the binding SMS if the user confirms.
			String serialNumber = activity.tokenStore.getSeriesNo();
			// 弹出提示框
			new AlertDialog.Builder(activity)
								.setTitle("提示")
								.setCancelable(false)
								.setMessage("检测到您的SIM卡已更换，为确保天翼令牌安全，需再次发送一条短信(0.1元)将令牌与手机号进行绑定。")
								.setPositiveButton("确定", new SmsConfirmClickListener(this,serialNumber))
								.setNegativeButton("取消", new CancelClickListener(this))
								.show();
			break;
		case 5:
			if(activity.progressDialog != null && activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage("初始化信息失败，\n请检查网络是否通畅。")
			.setPositiveButton("确定", new NetworkErrorDismissListener(this))
			.show();
			break;
		case 6:
			if(activity.progressDialog != null && activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			Toast keptToast = Toast.makeText(activity.getApplicationContext(),"应用已退订成功,仍将保留到月底", Toast.LENGTH_SHORT);
			keptToast.show();
			break;
		case 7:
			if(activity.progressDialog != null && activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			Toast failedToast = Toast.makeText(activity.getApplicationContext(),"退订失败,请稍候重试", Toast.LENGTH_SHORT);
			failedToast.show();
			break;
		// OrderDialogClickListener posts code 8 when no network is available before an order task
		// starts.
		case 8:
			if(activity.progressDialog != null && activity.progressDialog.isShowing()){
				activity.progressDialog.dismiss();
			}
			new AlertDialog.Builder(activity)
			.setTitle("提示")
			.setMessage("请确保您的网络通畅.")
			.setPositiveButton("确定", new NetworkTipDismissListener(this))
			.show();
			break;
		}
	}
}
