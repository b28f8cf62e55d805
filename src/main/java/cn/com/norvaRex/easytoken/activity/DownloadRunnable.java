/*
 * Downloads the update package on a worker thread into the service's update file and reports the
 * outcome to the service's handler. What 0 is sent when the download returns a positive size, and
 * what 1 when any exception escapes; these are the codes DownloadProgressHandler branches on.
 */
package cn.com.norvaRex.easytoken.activity;

import android.os.Message;

final class DownloadRunnable implements Runnable {
	final UpdateService service;
	Message message;

	DownloadRunnable(UpdateService service) {
		this.service = service;
		// The single Message is taken from the service's handler at construction, so that handler
		// must already exist when this runnable is built.
		message = service.handler.obtainMessage();
	}

	@Override
	public final void run() {
		// The success code is preset; only the catch below changes it to 1.
		message.what = 0;
		try {
			// 创建新目录
			if (!service.updateDir.exists()) {
				service.updateDir.mkdirs();
			}
			// 创建文件
			if (!service.updateFile.exists()) {
				service.updateFile.createNewFile();
			}
			// 下载（网络下载文件）
			long downloadSize = service.downloadFile("http://203.0.113.7/web/Android/EasyToken_tylp_A_1.0.apk", service.updateFile);// 下载文件
			// Only a positive byte count is reported as success; zero or less sends no message.
			if (downloadSize > 0) {
				// 下载成功
				service.handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 1;
			// 下载失败
			service.handler.sendMessage(message);
		}
	}
	
}
