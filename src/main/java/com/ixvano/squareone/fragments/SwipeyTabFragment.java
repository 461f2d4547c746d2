/*
 * Shows one full-size image with pinch zoom, taken from a local cache file when present and
 * otherwise downloaded. The image URL travels from newInstance through the argument bundle, while
 * the context goes into a static field that each factory call overwrites. onCreateView derives the
 * cache path from the URL, then either decodes the cached file at once or hands the image view,
 * progress bar, cache path and screen size to AsyncImageTask, which is run with the URL.
 */
package com.ixvano.squareone.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvano.squareone.AsyncImageTask;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.TouchImageView;

import java.util.List;

public class SwipeyTabFragment extends Fragment {
   
	TextView  position;
	public List<String> mUrlFullInfo = null;
	/**
	 * Shared by every instance; each newInstance call replaces it.
	 */
	private static Context mContext;
	private static String mNextPath; 
	private static String mPrevPath; 
	TouchImageView picture;
	ProgressBar progressBar;
   public static Fragment newInstance(Context context, String filePath) {
    	mContext = context;
    	SwipeyTabFragment f = new SwipeyTabFragment();
       
       // Supply the image url as an argument.
       Bundle args = new Bundle();
       args.putString("urlFull", filePath);
       f.setArguments(args);

       return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	String mUrlFull = getArguments().getString("urlFull");
    	View v = inflater.inflate(R.layout.image_avatar, container, false);	
    	
    	picture = (TouchImageView)v.findViewById(R.id.imageView);
		// Limits pinch zoom to four times the fitted size.
		picture.setMaxZoom(4f);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		
		try{
			String urlWithoutSlash = mUrlFull.replace("/", "");
			String fileSavePath = Constants.PATH_SQONE + urlWithoutSlash + "full.png";
			
			
			//use the screen size as the requested image size
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// The screen size is passed to the download task as the requested size; the cached
			// branch decodes without it.
			final int reqWidth = display.getWidth();
	        final int reqHeight = display.getHeight();
	        if (Util.isFileExists(fileSavePath)) {// if the file is cached, display it
	            Log.d("picture", "has picture: " + fileSavePath);
	            Bitmap bitmap = Util.decodeFile(fileSavePath);
	        	picture.setVisibility(View.VISIBLE);
	            picture.setImageBitmap(bitmap);
	            // Nothing is loading in this branch, so the progress bar is hidden immediately.
	            progressBar.setVisibility(View.GONE);
           
	          
	         } else { // no file, load it from server.
	            Log.d("picture", "has NO picture: " + fileSavePath);
	            // The view and progress bar are handed to the task before execute, and the URL is
	            // the task's only parameter.
	            AsyncImageTask posterTask = new AsyncImageTask(getActivity(), fileSavePath, reqWidth, reqHeight);
	            posterTask.setImageView(picture, progressBar); 
	            picture.setVisibility(View.VISIBLE);
	            
	            posterTask.execute(mUrlFull);
	         }
			}catch(Exception E){
	        	// Any failure is only logged; the inflated view is still returned, possibly with
	        	// no image.
	        	Log.e("error", "load image error:" + E.toString());
	        }
			
        return v;
    }
}
