package com.ixvano.squareone.imageDownloader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files in the background. Downloads started with the same counter and total arrays form
 * one batch: the handler hears when the whole batch has ended, failed downloads included. Its
 * message's what is 1 when the download that ended the batch failed, else 0.
 */
public class FbManager {

	public static void startDownload(final int[] counter, final int[] total, final String url, final String savePath,
			final ImageView imageView, final Context context, final Handler handler) {
		synchronized (counter) {
			total[0]++;
		}
		new Thread("FbManager download") {
			@Override
			public void run() {
				final boolean ok = download(url, savePath);
				boolean batchDone;
				synchronized (counter) {
					counter[0]++;
					batchDone = counter[0] >= total[0];
				}
				if (imageView != null && ok) {
					imageView.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(BitmapFactory.decodeFile(savePath));
						}
					});
				}
				if (batchDone && handler != null) {
					handler.sendEmptyMessage(ok ? 0 : 1);
				}
			}
		}.start();
	}

	// The file is written beside the target and renamed, so a failed download keeps the old file.
	public static boolean download(String url, String savePath) {
		File file = new File(savePath);
		File tmp = new File(savePath + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}
}
