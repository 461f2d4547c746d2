/*
 * Fragment for the home screen. On creation it registers itself on the application object and
 * shows a one-time tutorial, then onCreateView builds the header buttons, an unread-notification
 * badge, a collapsible social feed list and an image switcher whose images PhotoSlideManager
 * changes through show(). Each onResume restarts the slideshow and binds the feed from the data
 * manager, starting a pausable countdown timer; timerFinished scrolls the list and starts a new
 * timer while mIsRunning is true. Clicking a feed item or expanding the list pauses the timer, and
 * collapsing starts it again. onPause cancels and clears the timer so the next resume creates a
 * fresh one.
 */
package com.ixvano.squareone.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.haarman.listviewanimations.ArrayAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.CountDownTimerPausable;
import com.ixvano.squareone.MainActivity;
import com.ixvano.squareone.PhotoSlideManager;
import com.ixvano.squareone.R;
import com.ixvano.squareone.ResizeAnimation;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.CenterTopImageView;
import com.ixvano.squareone.view.GillisanTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeScreen extends SherlockFragment {

	/**
	 * Application object cast in onCreate; this fragment reaches the main activity, data manager
	 * and image downloader through it, and stores itself in its mHomeScreen field.
	 */
	public AppDelegate mSOAppDelegate;
	View mHomeScreenView;
	ImageButton tabMenu;
	ImageView btn_social_arrow_iv;
	RichPushUser user;
	ImageButton notiIB;
	ProgressBar notiPB;
	GillisanTextView notiTV;

	ListView mListView;
	FrameLayout listViewFl;
	RelativeLayout contentRl;
	private Thread mSplashThread;
	private Thread mThread;
	Bitmap mBlurredBackgroundBitmap;
	LinearLayout logo_squareone_ll;

	/**
	 * Height from listViewFl's layout params, read in onCreateView before any resize; used as the
	 * collapsed height in shrinkExpandGrid and as the scroll distance in timerFinished.
	 */
	private int mOriginalListViewFlHeightInPx = 0;

	/**
	 * Fraction of display height used for the expanded list, e.g. 1920 px tall display gives 1344
	 * px.
	 */
	private final double SHRINK_PERCENTAGE = .7;
	private final int AUIO_SCROLL_ANIMATION_DURATION = 1000;
	/**
	 * True while the list is at its original height; shrinkExpandGrid flips it on each tap.
	 */
	public boolean shrinked = true;
	/**
	 * Set in onCreate and onResume, cleared in onPause; timerFinished creates a new timer only
	 * while it is true.
	 */
	public boolean mIsRunning = false;
	
	/**
	 * Checked with the slide manager's stop flag in show(); it is never changed in this class, so
	 * show() skips updates whenever the slideshow is stopped.
	 */
	private boolean mbSkipShowMethod = true;
	private boolean mIsSlideShowRunning = true;

	/**
	 * One-element arrays let code holding the reference change the count in place.
	 */
	public int[] mCounterForHomeImages = new int[1];
	public int[] mNumberOfHomeImages = new int[1];
	public int[] mCounterForMap = new int[1];
	public int[] mNumberOfMap = new int[1];
	
	/**
	 * 	Variables Regarding to Social and Count Down Timer
	 */
	public ArrayList<HashMap<String, Object>> mSocialLinkArrayList;
	public SocialListAdapter mSocialListAdapter;
	/**
	 * Created in createSocialList and timerFinished, paused on item click or list expand, started
	 * on collapse, cancelled and nulled in onPause.
	 */
	public CountDownTimerPausable mCdtPausable;
	
	ArrayList<HashMap<String, Object>> homeImageUrls;
	
	/**
	 * Handler
	 */
	Handler mSocialFeedHandler;
	Handler mMallDataHandler;
	Handler mUpdateTimeHandler;

	/**
	 * Variables regarding slide show
	 */
	private int mPos = -1;
	public PhotoSlideManager mPhotoSlideManager;
	
	public ImageSwitcher mSwitcher;
	Bitmap bgHomeBitmap;
	Drawable bgHomeDrawable;

	/**
	 * Saves a loaded bitmap as JPEG to the map path on a background thread
	 */
	private Target target = new Target() {

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			Log.d("test", "file download failed reason - " + errorDrawable);
		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
			// Compression and writing run on a new thread; an existing file at PATH_MAP is
			// overwritten and an IOException is only logged.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.d("test", "file downloaded");
					File file = new File(Constants.PATH_MAP);
					try {
						// mkdirs creates any missing parent folders first, since FileOutputStream
						// cannot create them.
						File directory = new File(file.getParent());
						if (!directory.isDirectory()) {
							Log.d("test", "creating directory");
							directory.mkdirs();
						}
						Log.d("test", "saving file");
						FileOutputStream ostream = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
						ostream.close();
					} catch (IOException e) {
						Log.d("test", "saving file failed");
					}
				}
			}).start();
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
	};
	
	
	public static Fragment newInstance() {
		return new HomeScreen();
	}

	/**
	 * Returns null when the asset cannot be opened or decodeStream cannot decode it.
	 */
	private Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assets = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream istr = assets.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
		}
		return bitmap;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context must be an AppDelegate or this cast throws.
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mSOAppDelegate.mHomeScreen = this;
		mIsRunning = true;
		
		user = RichPushManager.shared().getRichPushUser();
		
		mIsSlideShowRunning = true;
		
		// The flag is saved before TutorialPager is launched with the two home images, so the
		// tutorial appears only on the first creation.
		if(Util.loadFromSharedPrefernces(getActivity(), "tutorial_home_read", 0) == 0) {
			Util.saveToSharedPrefernces(getActivity(), "tutorial_home_read", 1);
			Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
			ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_home_1);
			tutorialPages.add(R.drawable.tutorial_home_2);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
			startActivity(cateogiresIntent);
		}
	}
	
	/**
	 * Swaps the count back to the spinner; returns early before onCreateView has found both views.
	 */
	public void bringPBBackAlive(){
		if (notiPB == null || notiTV == null) return;
		notiTV.setVisibility(View.GONE);
		notiPB.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts above 99 display as "99+", e.g. 150 shows "99+" and 7 shows "7"; the count replaces
	 * the spinner.
	 */
	public void setNotiNumber(int numbOfUnreadMsg) {
		if (notiTV == null && notiPB == null)
			return;
		String numbOfUnreadMsgStr;
	
		if (numbOfUnreadMsg > 99) numbOfUnreadMsgStr = "99+";
		else numbOfUnreadMsgStr = String.valueOf(numbOfUnreadMsg);
		notiPB.setVisibility(View.GONE);
		notiTV.setVisibility(View.VISIBLE);
		notiTV.setText(numbOfUnreadMsgStr);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// Hide Action Bar
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.hide();

		mHomeScreenView = inflater.inflate(R.layout.home_screen, container,
				false);
		
		contentRl = (RelativeLayout) mHomeScreenView
				.findViewById(R.id.contentRl);
		// bringToFront moves contentRl last in its parent's child order so it draws above its
		// siblings.
		contentRl.bringToFront();
		
		mListView = (ListView) mHomeScreenView
				.findViewById(R.id.socialFeedListView);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						
						// The position indexes mSocialLinkArrayList, the same list the adapter was
						// built from; the timer is paused so the feed does not auto-scroll while
						// the link is shown.
						String url = mSocialLinkArrayList.get(position).get("link").toString();
						mSOAppDelegate.mDummyHomeScreenFragment.addFragment(url);
						
						// pause
						if (mCdtPausable != null) {
							mCdtPausable.pause();
						}
					}
				});

		tabMenu = (ImageButton) mHomeScreenView.findViewById(R.id.tabMenu);

		tabMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mSOAppDelegate.mMainActivity.pressMenu();

			}
		});
		
		notiIB = (ImageButton) mHomeScreenView.findViewById(R.id.notiIB);
		notiIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).changeFrgmentByTag(getString(R.string.fragment_notice));
				mSOAppDelegate.mMainActivity.getSlidingMenu().showContent();
			}
			
		});
		notiPB = (ProgressBar) mHomeScreenView.findViewById(R.id.notiPB);
		notiTV = (GillisanTextView) mHomeScreenView.findViewById(R.id.notiTV);
		// Counts unread messages already loaded on the delegate; if none are loaded the spinner
		// stays visible.
		if(mSOAppDelegate.mMessages != null){
			int numOfUnread = 0;
			for(int i = 0; i < mSOAppDelegate.mMessages.size(); i++){
				if (mSOAppDelegate.mMessages.get(i).isRead() == false){
					numOfUnread++;
				}
			}
			setNotiNumber(numOfUnread);
		}
		
		btn_social_arrow_iv = (ImageView) mHomeScreenView
				.findViewById(R.id.btn_social_arrow_iv);
		// Both buttons pulse forever; REVERSE fades each cycle back instead of jumping to the
		// start value.
		Animation anim = new AlphaAnimation(0.13f, 1.0f);
	    anim.setDuration(Constants.ANIMATION_HOME_MENU_BUTTON_DURATION);
	    anim.setStartOffset(20);
	    anim.setRepeatMode(Animation.REVERSE);
	    anim.setRepeatCount(Animation.INFINITE);
		
		tabMenu.startAnimation(anim);	

		Animation anim2 = new AlphaAnimation(0.3f, 1.0f);
	    anim2.setDuration(1520);
	    anim2.setStartOffset(20);
	    anim2.setRepeatMode(Animation.REVERSE);
	    anim2.setRepeatCount(Animation.INFINITE);
		
		btn_social_arrow_iv.startAnimation(anim2);
		
		listViewFl = (FrameLayout) mHomeScreenView
				.findViewById(R.id.listViewFl);
		ViewGroup.LayoutParams layoutParams = listViewFl.getLayoutParams();
		mOriginalListViewFlHeightInPx = layoutParams.height;

		logo_squareone_ll = (LinearLayout) mHomeScreenView
				.findViewById(R.id.logo_squareone_ll);

		logo_squareone_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shrinkExpandGrid();
			}
		});
		
		// Must exist before onResume calls startSlideShow; it drives the switcher through show().
		mPhotoSlideManager = new PhotoSlideManager(this);
		
		mSwitcher = (ImageSwitcher)mHomeScreenView .findViewById(R.id.switcher);
		// The first image appears without the fade animation.
		mSwitcher.setAnimateFirstView(false);
		
		mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

		    // Called for each view the switcher creates; each starts on the first saved
		    // "android_home" image when its file decodes, otherwise on bg_home1.
		    public View makeView() {
		        CenterTopImageView imageView = new CenterTopImageView(getActivity());
		        imageView.setBackgroundColor(0xFF000000);
		        
		        ArrayList<HashMap<String, Object>> mHomeImagesAl = Util.loadGson(getActivity(), "android_home");
		        
		        if(mHomeImagesAl == null || mHomeImagesAl.size() == 0) {
					imageView.setImageResource(R.drawable.bg_home1);
				} else {
					// Gson reads JSON numbers as Double, so the id is truncated to int; e.g. 12.0
					// gives PATH_SQONE + "12.jpg". An id of 0 skips the file and uses bg_home1.
					Integer id = ((Double)mHomeImagesAl.get(0).get("id")).intValue();
					String fileSavePath = Constants.PATH_SQONE + id + ".jpg";
					
					Bitmap bitmap = null;
					if(id != 0) {
						// Display width and height are passed as the target size for the decoded
						// bitmap.
						bitmap = Util.getShrinkBitmap(fileSavePath, getActivity().getContentResolver(), Util.getDisplayWidthInPx(getActivity()), Util.getDisplayHeightInPx(getActivity()));
					} 
					
					if(bitmap != null) {
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setImageDrawable(drawable);
					} else {
						imageView.setImageResource(R.drawable.bg_home1);		            
					}
				}
		        
		        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		        return imageView;
		    }
		});
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
		
		return mHomeScreenView;
	}
	
    /*
    Shows the saved image for fileID, or the drawable resource id if it cannot be loaded.
    */
    public void show(final int id, final int fileID)
    {
		// Switcher changes are posted to the UI thread; getActivity() is called outside the try,
		// so the fragment must be attached.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// The fallback drawable is loaded even when the update is skipped; any
					// exception in this block is swallowed.
					bgHomeDrawable = getResources().getDrawable(id);
					if(mPhotoSlideManager.mbStopSlideShow == true && mbSkipShowMethod == true) {
						// skip set image switcher's image if slide show is stopped
					} else {
						String fileSavePath = Constants.PATH_SQONE + fileID + ".jpg";
						
						Bitmap bitmap = null;
						if(fileID != 0) {
							bitmap = Util.getShrinkBitmap(fileSavePath, getActivity().getContentResolver(), Util.getDisplayWidthInPx(getActivity()), Util.getDisplayHeightInPx(getActivity()));
						}
						
						if(bitmap != null) {
							Drawable drawable = new BitmapDrawable(bitmap);
							// Setting a new drawable on the switcher plays the fade out and fade
							// in animations.
							mSwitcher.setImageDrawable(drawable);
						} else {
							mSwitcher.setImageDrawable(bgHomeDrawable);
						}
						
					}
				} catch (Exception e) {
					
				}
			}
		});

    }
	
	/**
	 * Returns an unstarted thread that blurs bg_home1 with radius 8 into mBlurredBackgroundBitmap.
	 * On OutOfMemoryError it waits 300 ms and starts one replacement thread in mThread;
	 * fastBlurCounter is static and never reset, so only the first failure in the process is
	 * retried.
	 */
	private Thread createBlurBackground(){
		Thread thread = new Thread("createBlurBackground") {		

			public void run() {
				
				Bitmap bgHomeBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bg_home1);

				try {
					mBlurredBackgroundBitmap = Util
							.fastblur(bgHomeBitmap, 8);
				} catch (java.lang.OutOfMemoryError error) {

					// retry
					fastBlurCounter++;

					if (fastBlurCounter <= 1) {

						Log.e("error", "fastBlur memory error: " + error);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {

						}

						mThread = createBlurBackground();
						mThread.start();
					}
				}
			}
		};
		
		return thread;
	}
	
	public static boolean mIsSyncCancel = false;
	public static boolean mIsCancelledByError = false;
	/**
	 * Static, so shared by every instance and kept across fragment recreation.
	 */
	public static int fastBlurCounter = 0;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		// mIsSlideShowRunning is set in onCreate and never cleared, so each resume restarts the
		// slideshow that onDestroyView paused.
		if(mIsSlideShowRunning) {
			mPhotoSlideManager.startSlideShow();
		}

		mSOAppDelegate.mDataManager.recordScreen("Home");
		mSOAppDelegate.mDataManager.recordScreen("Social River");
		
		// Because onPause nulls mCdtPausable, binding the feed here also starts a fresh timer.
		createSocialList();

		mIsRunning = true;
	}
	
	/**
	 * Returns an unstarted thread that asks the data manager to load mall data, reporting to
	 * mMallDataHandler; it does nothing if that handler is null.
	 */
	private Thread createGetLastUpdateTimeThread(final boolean downloadNewData){
		Thread thread = new Thread("createBlurBackground") { 
			@Override
			public void run() {
				if(mMallDataHandler!=null) {
					mSOAppDelegate.mDataManager.initManagers(
							"http://mall-api.example/api/v2/mall/all.json",
							"SquareOneOfflineMode.txt", "YOUR_USERNAME", "YOUR_PASSWORD",
							mMallDataHandler, downloadNewData);

				}
			}			
		};
		
		return thread;
	}

	/**
	 * URL-encodes as UTF-8, e.g. "a b&c" becomes "a+b%26c"; on an encoding error the input is
	 * returned unchanged.
	 */
	public String getEncodedString(String value){
		try {
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Creates the notification manager only once; later calls do nothing while notiMgr is set.
	 */
	public void downloadNotification() {

		/**
		 * Create Notification Manager
		 */
		if (mSOAppDelegate.mDataManager.notiMgr == null) {
			mSOAppDelegate.mDataManager
					.initNotificationManager(
							"http://notifications.example/getNotifications/android/MALL.json",
							"notificationList.txt");

		}

	}

	/**
	 * Scrolls the feed by the collapsed height plus 2 px over one second, e.g. 300 px height
	 * scrolls 302 px, then starts a new timer with the same arguments as createSocialList only
	 * while mIsRunning is true, so the cycle ends after onPause.
	 */
	public void timerFinished() {
		try {
			
			mListView.smoothScrollBy(mOriginalListViewFlHeightInPx + 2,
					AUIO_SCROLL_ANIMATION_DURATION);
			
			if(mIsRunning == true) {
				mCdtPausable = new CountDownTimerPausable(getActivity(), Constants.TIMER_TOTAL_HOME, 5000, mSOAppDelegate);
				mCdtPausable.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles listViewFl between its original height and 70% of the display height, rotating the
	 * arrow 180 degrees each way; e.g. 300 px on a 1920 px display animates 300 to 1344 and back.
	 * Expanding pauses the timer, collapsing calls start on it.
	 */
	public void shrinkExpandGrid() {
		ViewGroup.LayoutParams layoutParams = listViewFl.getLayoutParams();
		float listViewWidth = layoutParams.width;
		float listViewWidthCopy = layoutParams.width;
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// Full display height in pixels, not the fragment's own height.
		float height = display.getHeight();
		float displayWidth = display.getWidth();

		float fromHeight;
		float toHeight;

		if (shrinked) {
			fromHeight = (float) mOriginalListViewFlHeightInPx;

			// 70% of screen height
			toHeight = (float) (height * SHRINK_PERCENTAGE);
			shrinked = false;
			
			Util.startRotatingAnimation(0f, 180f, btn_social_arrow_iv);
			
			// pause
			if (mCdtPausable != null)
				mCdtPausable.pause();
		} else {
			fromHeight = (float) (height * SHRINK_PERCENTAGE);
			toHeight = (float) mOriginalListViewFlHeightInPx;
			shrinked = true;
			
			Util.startRotatingAnimation(180f, 0f, btn_social_arrow_iv);
			

			// resume
			if (mCdtPausable != null)
				mCdtPausable.start();
		}

		ResizeAnimation animation = new ResizeAnimation(listViewFl, fromHeight,
				toHeight);

		listViewFl.startAnimation(animation);
	}

	/**
	 * Does nothing until the data manager has social feeds, leaving the progress bar showing. The
	 * adapter wraps the shared feed list, and the animation adapters make items swing in from the
	 * right while fading in. A timer is started only when none exists, so repeated calls do not
	 * stack timers.
	 */
	public void createSocialList() {
		try {
			
			if (mSOAppDelegate.mDataManager.mSocialFeedManager != null && mSOAppDelegate.mDataManager.mSocialFeedManager.mSocialFeeds != null) {
				mSocialLinkArrayList = mSOAppDelegate.mDataManager.mSocialFeedManager.mSocialFeeds;
				mSocialListAdapter = new SocialListAdapter(getActivity(), mSocialLinkArrayList);


				AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(new SwingRightInAnimationAdapter(mSocialListAdapter));
				mAlphaInAnimationAdapter.setAbsListView(mListView);
				mListView.setAdapter(mAlphaInAnimationAdapter);

				ProgressBar mListViewPB = (ProgressBar)mHomeScreenView.findViewById(R.id.listViewProgressBar);
				mListViewPB.setVisibility(View.GONE);
				
				
				/**
				 * Set Count Down Timer
				 */
				if(mCdtPausable == null) {
					mCdtPausable = new CountDownTimerPausable(getActivity(), Constants.TIMER_TOTAL_HOME, 5000, mSOAppDelegate);
					mCdtPausable.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one cell per feed map, reading type, username, created_time_in_format, picture and
	 * text with toString, so a missing key throws NullPointerException.
	 */
	class SocialListAdapter extends ArrayAdapter<HashMap<String, Object>>  {

		/**
		 * Reassigned on every getView call to the holder of the cell being bound.
		 */
		private ViewHolder viewHolder = null;
		private ArrayList<HashMap<String, Object>> mSocialLinkArrayList;

		public SocialListAdapter(Context context,
		ArrayList<HashMap<String, Object>> items) {
			super(items);
			mSocialLinkArrayList = items;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			View view = convertView;
			
			// Check to see if a cell is already built that can be reused.
			// if not, inflate a new cell
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.social_list_cell, parent, false);

				// Map the data to the cell
				viewHolder.socialFeedSourceSymbol = (ImageView) view
						.findViewById(R.id.socialFeedSourceSymbol);
				viewHolder.socialFeedSourceName = (TextView) view
						.findViewById(R.id.socialFeedSourceName);
				viewHolder.socialFeedSourceDate = (TextView) view
						.findViewById(R.id.socialFeedSourceDate);
				viewHolder.socialFeedImage = (ImageView) view
						.findViewById(R.id.socialFeedImage);
				viewHolder.socialFeedMessage = (TextView) view
						.findViewById(R.id.socialFeedMessage);
				viewHolder.socialFeedImageFL = (FrameLayout) view
						.findViewById(R.id.socialFeedImageFL);

				view.setTag(viewHolder);


			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			HashMap<String, Object> socialFeedHM = mSocialLinkArrayList.get(position);

			
			
			String sourceType = socialFeedHM.get("type").toString();
			// Any type other than "facebook" gets the twitter icon.
			if(sourceType.equals("facebook")) {
				viewHolder.socialFeedSourceSymbol.setImageResource(R.drawable.social_feed_fb);
			} else {
				viewHolder.socialFeedSourceSymbol.setImageResource(R.drawable.social_feed_twitter);
			}
			
			viewHolder.socialFeedSourceName.setText( socialFeedHM.get("username").toString() );
			viewHolder.socialFeedSourceDate.setText( socialFeedHM.get("created_time_in_format").toString() );
			
			// An image is shown only for facebook items with a non-empty picture, downloaded at 48
			// dp square; other cases hide the frame, which recycled cells may still show.
			if(!socialFeedHM.get("picture").equals("")) {
				String pictureSourceType = socialFeedHM.get("type").toString();
				if(pictureSourceType.equals("facebook")) {
					viewHolder.socialFeedImageFL.setVisibility(View.VISIBLE);
					mSOAppDelegate.imageDownloader.download(socialFeedHM.get("picture").toString(), viewHolder.socialFeedImage, Util.dpInPx(getActivity(), 48),Util.dpInPx(getActivity(), 48));

				} else {
					viewHolder.socialFeedImageFL.setVisibility(View.GONE);
				}
				
			} else {
				viewHolder.socialFeedImageFL.setVisibility(View.GONE);
			}		

			// The text is parsed as HTML so markup and entities render, and stored as a Spannable.
			viewHolder.socialFeedMessage.setText(Html.fromHtml(socialFeedHM.get("text").toString()),TextView.BufferType.SPANNABLE);
			
			return view;

		}

		class ViewHolder {
			ImageView socialFeedSourceSymbol;
			TextView socialFeedSourceName;
			TextView socialFeedSourceDate;
			TextView socialFeedMessage;
			ImageView socialFeedImage;
			FrameLayout socialFeedImageFL;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Cleared before the timer is cancelled so timerFinished will not schedule another one.
		mIsRunning = false;

		if (mCdtPausable != null) {
			mCdtPausable.cancel();
			mCdtPausable = null; // so createSocialList starts a new one on resume
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(mIsSlideShowRunning) {
			mPhotoSlideManager.pauseSlideShow();
		}
		
		mHomeScreenView = null;
		mSocialLinkArrayList = null;
		mListView = null;
		mSocialListAdapter = null;
		mCdtPausable = null;

	}
}
