/*
 * Building an UpdateUtil shows the dialog at once; choosing update runs a download on the shared
 * pool and then, back on the main thread, either opens the package installer on the saved file or
 * shows a failure toast. A static flag lets UserCancleDownload stop the running copy loop from
 * anywhere, and a cancelled download ends without a message.
 */
package com.renrorio.travel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.Version;
import com.renrorio.travel.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version: a dialog with its notes; yes downloads the APK from
 * Constant.DOWN_APK_PATH to Constant.APK_PATH and starts the installer.
 */
public class UpdateUtil {
	/**
	 * Static and volatile, so a cancel set from another thread or object is seen by the copy loop
	 * at its next check.
	 */
	private static volatile boolean cancelled;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateUtil(Context context, Version version) {
		this.context = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.version_new) + version.getVersion());
		builder.setMessage(version.getContent());
		builder.setPositiveButton(R.string.version_update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download();
			}
		});
		builder.setNegativeButton(R.string.version_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Stops a download under way; its partial file is deleted.
	 */
	public static void UserCancleDownload() {
		cancelled = true;
	}

	private void download() {
		// Reset before each start so a cancel left from an earlier download does not stop this
		// one.
		cancelled = false;
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final File apk = new File(Constant.APK_PATH);
				final boolean done = save(apk);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Needed because context may not be an Activity, and starting an
							// activity from another kind of context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (!cancelled) {
							Toast.makeText(context, R.string.version_download_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	private boolean save(File apk) {
		try {
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(Constant.DOWN_APK_PATH).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int n;
			// cancelled is checked before each read, so a cancel stops the copy within one
			// 4096-byte buffer.
			while (!cancelled && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			if (cancelled) {
				apk.delete();
			}
			// A cancel during the copy deletes the file and returns false, so the installer is
			// never started on a partial file.
			return !cancelled;
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
			return false;
		}
	}
}
