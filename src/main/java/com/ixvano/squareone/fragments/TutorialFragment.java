/*
 * Shows one tutorial page: a drawable resource scaled to fit three quarters of the screen, a
 * fade-in on the first page only, and a Skip label that finishes the hosting activity. The
 * resource id and page position come from the argument bundle. The inflated root and the decoded
 * bitmap are kept in fields, so addSkipButton can attach to the root and onDestroyView can release
 * the bitmap.
 */
package com.ixvano.squareone.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;

import java.util.List;

public class TutorialFragment extends Fragment {
   
	TextView  position;
	public List<String> mUrlFullInfo = null;
	ImageView picture;
   public static Fragment newInstance(Context context, int resID, int myPosition) {
    	TutorialFragment f = new TutorialFragment();
       
       // Supply the image resource and page position as arguments.
       Bundle args = new Bundle();
       args.putInt("resID", resID);
       args.putInt("position", myPosition);
       f.setArguments(args);

       return f;
    }

   Bitmap tutorialBitmap;
   /**
    * Root view from onCreateView, used later by addSkipButton.
    */
   View v; 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	int resID = getArguments().getInt("resID");
    	int position = getArguments().getInt("position");
    	v = inflater.inflate(R.layout.tutorial_page, container, false);	
    	
		picture = (ImageView)v.findViewById(R.id.imageView);
		
		try{
			//scale the image to three quarters of the screen size
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// The multiply and divide are done in int before conversion to float: a width of 1081
			// gives 3243 / 4 = 810, with the fraction dropped.
			float  displayWidth = display.getWidth()  * 3 / 4;
			float  displayHeight = display.getHeight() * 3 / 4;
	      
			// The target size is cast back to int for the sampled decode; the bitmap is kept so
			// onDestroyView can recycle it.
			tutorialBitmap = Util.decodeSampledBitmapFromResource(getResources(), resID, (int)displayWidth, (int)displayHeight);
			picture.setImageBitmap(tutorialBitmap);
			
			
			
			// Only the page at position 0 fades in, from fully transparent to opaque.
			if(position == 0) {
				final Animation animation = new AlphaAnimation(0, 1);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation arg0) {
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							public void run() {

							}
						},700); 
					
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
				});
				// The fade lasts 1700 ms.
				animation.setDuration(1700);

				picture.startAnimation(animation);
			}
			
			// Called inside the try after the image is set, so a failure while decoding the image
			// leaves the page without a Skip label.
			addSkipButton();

			}catch(Exception E){
	        	Log.e("error", "load image error:" + E.toString());
	        }
			
        return v;
    }
    
    /**
     * Needs v from onCreateView; the RelativeLayout rules below pin the label to the bottom-right
     * only when that root is a RelativeLayout.
     */
    public void addSkipButton() {
    	TextView skipTV = new TextView(getActivity());
		skipTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skip ends the whole hosting activity rather than moving to another page.
				getActivity().finish();			
				
			}
		});
    	 skipTV.setText("Skip");
		 // Text size is given in pixels converted from 10 dp, so it scales with screen density.
		 skipTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpInPx(getActivity(),10f));
		 skipTV.setTextColor(getActivity().getResources().getColor(R.color.text_in_blue_button));
    	
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		 // Keeps the label 20 dp from the right edge and 14 dp from the bottom.
		 params.setMargins(0, 0, Util.dpInPx(getActivity(),20f), Util.dpInPx(getActivity(),14f));
			
		 skipTV.setLayoutParams(params);
	    
		((ViewGroup)v).addView(skipTV);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
	            // The drawable's callback is cleared and the view emptied before recycling, so the
	            // view no longer draws the bitmap once it is freed.
	            Drawable drawable = picture.getDrawable();
	            if (drawable != null) {
	            	drawable.setCallback(null);
	            }
	            picture.setImageDrawable(null);

            // Nulling after recycle means a second pass through this method does not recycle the
            // same bitmap again.
            if (tutorialBitmap != null) {
            	tutorialBitmap.recycle();
            	tutorialBitmap = null;
            }
            
        }catch (Exception e) {
         // do nothing
     	} catch (Error e) {
     			// do nothing
        }
    }  
}
