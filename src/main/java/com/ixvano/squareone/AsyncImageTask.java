package com.ixvano.squareone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvano.squareone.imageDownloader.FbManager;

import java.io.File;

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
		if (!FbManager.download(urls[0], mSaveFilePath)) {
			return null;
		}
		Bitmap bitmap = Util.getShrinkBitmap(mSaveFilePath, null, mReqWidth, mReqHeight);
		if (bitmap == null) {
			new File(mSaveFilePath).delete();
		}
		return bitmap;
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
