/*
 * Asks whether to install a newer version and, if the user accepts, downloads its apk on a worker
 * thread into the external cache as update.apk, then opens the package installer on it. The worker
 * reports through handler: DOWNLOAD_SIZE carries the byte count in arg1, followed by DOWNLOAD_DONE
 * or DOWNLOAD_ERROR. The handler runs on the looper of the thread that built this object, where it
 * updates or closes progressDialog.
 */
package com.solraren.ainuo.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.ainuo.download.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 版本更新：offers the newer version, downloads its apk with a progress bar and hands it to
 * the installer.
 */
public class UpdateManager {
	private static final int DOWNLOAD_SIZE = 1;
	private static final int DOWNLOAD_DONE = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private Context mContext;
	private ProgressDialog progressDialog;
	private File apkFile;
	/**
	 * download writes apkLength before the first progress message, and handler reads it as the
	 * bar's maximum; it is -1 when the server gives no length.
	 */
	private int apkLength;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate(String info, final String apkurl, String publicVersion) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + publicVersion)
				.setMessage(info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(apkurl);
					}
				})
				.setNegativeButton("以后再说", null).show();
	}

	private void startDownload(final String apkurl) {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		// The dialog cannot be cancelled, so it stays up until the worker reports done or error.
		progressDialog.setCancelable(false);
		progressDialog.show();
		apkFile = new File(mContext.getExternalCacheDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(apkurl, apkFile, new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							handler.obtainMessage(DOWNLOAD_SIZE, size, 0).sendToTarget();
						}
					});
					handler.sendEmptyMessage(DOWNLOAD_DONE);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNLOAD_ERROR);
				}
			}
		}).start();
	}

	/**
	 * Writes the file at url into file, telling listener the bytes received so far.
	 */
	private void download(String url, File file, DownloadProgressListener listener)
			throws IOException {
		URLConnection connection = new URL(url).openConnection();
		apkLength = connection.getContentLength();
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int size = 0;
			// Progress is cumulative. For example, a 20000-byte file read in full 8192-byte chunks
			// reports 8192, 16384 and 20000; shorter reads give more reports.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				size += n;
				listener.onDownloadSize(size);
			}
		} finally {
			// Both streams close whether the copy ends or throws. The exception then reaches
			// startDownload, which posts DOWNLOAD_ERROR.
			in.close();
			out.close();
		}
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SIZE:
				progressDialog.setMax(apkLength);
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_DONE:
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				// NEW_TASK lets the installer start from a context that may not be an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			case DOWNLOAD_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
