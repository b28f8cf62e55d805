/*
 * Turns the result of the background package download into the final notification and then stops
 * the update service. A message with what 0 means success: the notification is rewired to open the
 * downloaded file with the package installer. What 1 reports failure, and every branch ends by
 * stopping the service through its notifyIntent. All the state it touches (notification, manager,
 * pending intent, target file) lives on the UpdateService passed in.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class DownloadProgressHandler extends Handler {
	final UpdateService service;

	DownloadProgressHandler(UpdateService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 点击安装
			service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Uri uri = Uri.fromFile(service.updateFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// The pending intent is stored on the service before it is attached below, so tapping
			// the notification opens the downloaded file with the package archive MIME type.
			service.pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
			service.notification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
			service.notification.setLatestEventInfo(service, "天翼令牌", "下载完成,点击安装。",
					service.pendingIntent);
			// Notifying with id 0 replaces the earlier notification in the same slot instead of
			// adding a second one.
			service.notificationManager.notify(0, service.notification);

			// 停止服务
			service.stopService(service.notifyIntent);
			break;
		case 1:
			// 下载失败
			service.notification.setLatestEventInfo(service, "天翼令牌", "下载失败", service.pendingIntent);
			service.notificationManager.notify(0, service.notification);
		// Case 1 has no break, so after posting the failure text it falls through here and the
		// service is stopped as on success; any other what value only stops the service.
		default:
			// 停止服务
			service.stopService(service.notifyIntent);
			break;
		}
	}

}
