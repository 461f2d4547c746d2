package com.ixvano.squareone.imageDownloader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads a remote image into an ImageView in the background, scaled down to fit the given size in
 * pixels. Picasso does the download, the memory and disk caching, and drops the result when the
 * view has been given another image meanwhile (recycled list rows).
 */
public class ImageDownloader {
	private Context mContext;

	public ImageDownloader(Context context) {
		mContext = context;
	}

	public void download(String url, ImageView imageView, int widthPx, int heightPx) {
		Picasso.with(mContext).load(url).resize(widthPx, heightPx).centerInside().into(imageView);
	}
}
