package com.ixvano.squareone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at the given url into mSaveFilePath, decodes it scaled down towards the
 * requested size, puts it into the image view and hides the progress bar. A failed download leaves
 * no file behind, so the next attempt downloads again.
 */
public class AsyncImageTask extends AsyncTask<String, Void, Bitmap> {
	private Context mContext;
	private String mSaveFilePath;
	private int mReqWidth, mReqHeight;
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	public AsyncImageTask(Context context, String saveFilePath, int reqWidth, int reqHeight) {
		mContext = context;
		mSaveFilePath = saveFilePath;
		mReqWidth = reqWidth;
		mReqHeight = reqHeight;
	}

	public void setImageView(ImageView imageView, ProgressBar progressBar) {
		mImageView = imageView;
		mProgressBar = progressBar;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		File file = new File(mSaveFilePath);
		File tmp = new File(mSaveFilePath + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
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

			// decode the bounds first, then the picture sampled down to about the requested size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tmp.getPath(), options);
			int inSampleSize = 1;
			while (mReqWidth > 0 && mReqHeight > 0 && options.outWidth / (inSampleSize * 2) >= mReqWidth
					&& options.outHeight / (inSampleSize * 2) >= mReqHeight) {
				inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getPath(), options);
			if (bitmap == null || !tmp.renameTo(file)) {
				tmp.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("error", "AsyncImageTask - " + urls[0] + ": " + e);
			tmp.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (mImageView != null && bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
