/*
 * Downloads one file on a background thread into the given directory, naming it after the last
 * path segment of the URL. After each chunk, the running byte count goes to the handler as what 1
 * with "size" in the data bundle, and max holds the server's content length so the receiver can
 * relate the two. exit sets a volatile flag that the thread checks before each read. Any failure,
 * including a non-200 status, sends what -1.
 */
package com.android.kakasure.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.kakasure.download.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包：后台线程下载，进度以what=1（data中的size）发给handler，失败时what=-1
 */
public class MulDownLoadMajor {

	private Handler handler;
	private File file;
	/**
	 * Set by the download thread from Content-Length; HttpURLConnection reports -1 when the server
	 * gives no length.
	 */
	public int max;
	public DownloadTask task;

	public MulDownLoadMajor(Handler handler, Context context) {
		this.handler = handler;
	}

	public void download(String url, File dir) {
		// For a URL ending in "/files/pkg.apk" the file is "pkg.apk"; a URL with no '/' gives
		// lastIndexOf -1, so the whole string becomes the name.
		file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		task = new DownloadTask(url, new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = handler.obtainMessage(1);
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		});
		// Every call makes a new thread and replaces task, so exit reaches only the most recent
		// download.
		task.start();
	}

	public void exit() {
		if (task != null) {
			// The loop stops before its next read, so the current chunk is finished. The partial
			// file stays on disk and no message reports the stop.
			task.exit = true;
		}
	}

	public File getFileDownloader() {
		return file;
	}

	public final class DownloadTask extends Thread {
		private String url;
		private DownloadProgressListener listener;
		private volatile boolean exit;

		DownloadTask(String url, DownloadProgressListener listener) {
			this.url = url;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				int status = conn.getResponseCode();
				// A non-200 status is turned into an IOException so that it takes the same -1 path
				// as network errors.
				if (status != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					throw new IOException("HTTP " + status);
				}
				max = conn.getContentLength();
				// try-with-resources closes both streams whether the loop ends, is stopped, or
				// throws.
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int size = 0;
					int len;
					// exit is tested first, so once it is set no further read is started.
					while (!exit && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						size += len;
						// size is cumulative: reads of 8192 and then 4000 bytes report 8192 and
						// then 12192.
						listener.onDownloadSize(size);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Covers every exception, including failure to create the output file.
				handler.sendEmptyMessage(-1);
			}
		}
	}
}
