/*
 * The asset stream opened in onCreate is kept in a static field, as is the handler. A second
 * instance, made only to serve as a Runnable, runs run on a new thread and reads both. The handler
 * has to be assigned before the thread starts. It then receives 0 at the start and one final
 * status after unpacking.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import cn.com.norvaRex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Splash screen that unpacks the bundled "easy.zip" asset into /sdcard/EasyToken_GSTA on a worker
 * thread, reporting 0 at start and 1 at the end (-1 with an error if unpacking fails).
 */
public class IntializeActivity extends Activity implements Runnable{
	/**
	 * Static so the worker instance, which is never shown, posts to the handler set up by the
	 * displayed activity.
	 */
	private static IntializeHandler handler;
	static ProgressDialog progressDialog ;
	private static InputStream is;
	private static void sendStatus(int responseCode) {
		Message message = new Message();
		message.what = responseCode;
		handler.sendMessage(message);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	
		setTitle("广研天翼令牌");
		setContentView(R.layout.splash);
		progressDialog=new IntializeProgressDialog(this, IntializeActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.onBackPressed();
		try {
			is = this.getResources().getAssets().open("easy.zip");
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler = new IntializeHandler(this);
		// This instance only supplies run; it shares nothing with the displayed activity except
		// the static fields.
		IntializeActivity worker = new IntializeActivity();
		Thread thread = new Thread(worker);
		thread.start();
	}
		
	@Override
	public void run() {
		sendStatus(0);
		InputStream zipStream = IntializeActivity.is;
		// Taken up front with what 1; the catch blocks below change it to -1.
		Message message = handler.obtainMessage(1);
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(zipStream);
			File folder = new File("/sdcard/EasyToken_GSTA");
			if (!folder.exists()) {
				folder.mkdir();
			}
			ZipEntry entry = null;
			// getNextEntry positions the stream at an entry's data, and read returns -1 at that
			// entry's end, so the inner loop copies one entry.
			while ((entry = in.getNextEntry()) != null) {
				// ZipInputStream has already decoded the entry name.
				String entryName = entry.getName();
				System.out.println(entryName);
				File newFile = new File("/sdcard/EasyToken_GSTA");
				newFile.mkdir();
				if (!entry.isDirectory()) {
					// createNewFile needs the parent directory, and mkdir makes only one level, so
					// nested files rely on their directory entries coming earlier.
					File file = new File(folder.getAbsolutePath() + "/"
							+ entryName);
					if (!file.exists()) {
						file.createNewFile();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int bytesRead;
						while ((bytesRead = in.read(buffer, 0, 8192)) != -1) {
							out.write(buffer, 0, bytesRead);
						}
						out.flush();
					} finally {
						// Closing in finally releases each output file even when a write fails.
						out.close();
					}
				} else {
					File dir = new File(folder.getAbsolutePath() + "/"
							+ entryName);
					if (!dir.exists()) {
						dir.mkdir();
					}
				}
			}
			System.out.println("done successfully!");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			message.what = -1;
		} catch (IOException e) {
			e.printStackTrace();
			message.what = -1;
		} finally {
			try {
				// Closing the ZipInputStream also closes the asset stream it wraps.
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Status 1 only when every entry was unpacked; after an exception -1, whose error the handler shows.
		message.getData().putString("error", "初始化应用文件失败！");
		handler.sendMessage(message);
	}
}
