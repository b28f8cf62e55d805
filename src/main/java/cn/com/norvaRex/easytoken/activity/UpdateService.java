/*
 * Downloads a file into external storage as a started service and reports progress through one
 * status-bar notification. onStartCommand builds the target file from the "newvername" extra,
 * posts a 0% notification with id 0, and starts a DownloadRunnable thread. downloadFile streams a
 * URL into a file and uses the notification, notificationManager and pendingIntent fields that
 * onStartCommand fills, so it must run after that method. The service offers no binding; onBind
 * returns null.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import cn.com.norvaRex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	// 进度值
	private int progressStep = 0;
	// 下载目标地址
	File updateDir = null;
	// 下载文件
	File updateFile = null;

	NotificationManager notificationManager = null;
	Notification notification = null;
	Intent notifyIntent = null;
	PendingIntent pendingIntent = null;
	Handler handler = null;

	public UpdateService() {
		handler = new DownloadProgressHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 系统重启服务时没有传值，无可下载
		if (intent == null) {
			// START_NOT_STICKY keeps the system from restarting the service yet again with no
			// intent to act on.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// 获取传值
		String newVerName = intent.getStringExtra("newvername");
		System.out.println("newvername:" + newVerName);
		// When external storage is not mounted, updateDir and updateFile keep their earlier
		// values, which are null on a first start.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
                    "/EasyToken_GSTA/APK");
			System.out.println("updateDir" + updateDir);
			// Wrapping the name in a File and taking getName() keeps only the last path segment,
			// so a version name of "a/b" becomes b.apk directly under updateDir.
			updateFile = new File(updateDir.getPath(), new File(newVerName + ".apk").getName());
			System.out.println("updateFile" + updateFile);
		}

		// 开启一个带进度条的通知
		notificationManager = (NotificationManager)getSystemService
				(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// 点击通知后将要执行的意图
		notifyIntent = new Intent(this, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(this, "示例口令", "0%", pendingIntent);
		// Id 0 is reused by every later notify in downloadFile, so progress updates replace this
		// notification instead of adding new ones.
		notificationManager.notify(0, notification);
		// 开始下载
		new Thread(new DownloadRunnable(this)).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Returns the number of bytes written. On any failure the exception propagates after the
	 * connection and streams are released. saveFile is overwritten, not appended to.
	 */
	public final long downloadFile(final String httpUrl, final File saveFile) throws Exception {
		URL url;
		HttpURLConnection httpUrlConnection = null;
		final int step = 10;
		InputStream is = null;
		OutputStream os = null;
		long total = 0;
		int notifiedPercent = 0;
		try {
			url = new URL(httpUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			// 设置UA
			httpUrlConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// 设置连接主机超时
			httpUrlConnection.setConnectTimeout(10 * 1000);
			// 设置从主机读取数据超时
			httpUrlConnection.setReadTimeout(20 * 1000);
			// 获取文件大小
			int contentLength = httpUrlConnection.getContentLength();
			// 获取返回码
			int resultCode = httpUrlConnection.getResponseCode();
			// Only a 404 is turned into an exception here; every other status code goes on to
			// getInputStream.
			if (resultCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			// 获取文件流
			is = httpUrlConnection.getInputStream();
			os = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4 * 1024];
			int readSize = 0;
			while ((readSize = is.read(buffer)) > 0) {
				os.write(buffer, 0, readSize);
				total += readSize;
				// 为了防止频繁的通知，每下载10%才更新一次
				 if (notifiedPercent == 0 || (int) (total * 100 / contentLength)
				 - step > notifiedPercent) {
					 notifiedPercent += step;
					 final int value = (int) ((total * 100) / contentLength);
					// 下载进度
					notification.setLatestEventInfo(this, "正在下载", value + "%",
							pendingIntent);
					notificationManager.notify(0, notification);
				 }
			}
		} finally {
			// This cleanup runs on success and failure alike. Each close is guarded because the
			// failure may happen before that stream was opened.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
		return total;

	}

}
