/*
 * Shows the app's settings screen, wiring each row of the inflated layout to an action: content
 * refresh, store notifications, feedback email, tutorial, push preferences, and a four-row contact
 * list. onCreate must run first because every click handler reaches shared data and sibling
 * fragments through the AppDelegate it stores. The contact list's row order decides what a tap
 * does: position 0 opens the leasing page inside the settings tab's container fragment, and
 * positions 1 to 3 start SettingContacts with a "company" extra. A refresh shows a progress
 * dialog, then registers a listener on the main activity whose callback, contentRefreshComplete,
 * closes that dialog. The enabled-stores count is the number of push tags, read when the view is
 * built and again on every resume.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.MainActivity;
import com.ixvano.squareone.Notifications;
import com.ixvano.squareone.R;
import com.ixvano.squareone.SettingContacts;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.push.PushPreferencesActivity;
import com.ixvano.squareone.view.GillisanTextView;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Set;

public class Setting extends Fragment
{    
	ImageButton tabMenu;
	
	/**
	 * Set in onCreate by casting the application context, so it is non-null before any view or
	 * listener built in onCreateView uses it; the cast throws ClassCastException if the
	 * application class is not AppDelegate.
	 */
	AppDelegate mSOAppDelegate;
	View mSettingView;
	GillisanTextView settingVersionNumberTV, settingTotalStoresTV;
	ListView mSettingContactsListView;
	SettingContactListAdapter mSettingContactListAdapter;
	ArrayList<SettingContactDetail> mSettingContacts;
	
	LinearLayout settingRefreshContentLL, settingNotificationsLL, 
	settingFeedBackLL, settingTutorialLL, settingPushPrefLL;
	/**
	 * Null until the user confirms a refresh; kept as a field so contentRefreshComplete can
	 * dismiss the same dialog later.
	 */
	ProgressDialog mDialog;
	
	// MessageHandler
	Handler mSocialFeedHandler;
	Handler mMallDataHandler;
	
	public Setting()
	{ }
	
	/**
	 * Returns a fresh instance with no arguments Bundle, so all state is built in onCreate and
	 * onCreateView.
	 */
	public static Fragment newInstance()
	{     
	    return new Setting();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
	}
	
	/**
	 * Shows how many push tags are set, with a null tag set counted as 0, so three tags display as
	 * "3". It needs settingTotalStoresTV, so it may only run after onCreateView has looked that
	 * view up.
	 */
	public void setEnabledStoresNumber(){
	    
	    
	    Set<String> tags = PushManager.shared().getTags();
	    int numbOfEnabledPush = 0;
	    if(tags != null){
	    	numbOfEnabledPush = tags.size();
	    }
	    settingTotalStoresTV.setText(String.valueOf(numbOfEnabledPush));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) 
	{
        mSettingView = inflater.inflate(R.layout.setting, container, false);   

        mSettingContactsListView = (ListView) mSettingView.findViewById(R.id.settingContactsListView);
        mSettingContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(android.widget.AdapterView<?> adapter, View arg1, int position,
        					long arg3) {
        				
        				// Positions follow the insertion order in createSettingContactList, so
        				// reordering that list changes what each row opens.
        				if (position == 0) {
        					
        					//leasing 
        					if (!mSOAppDelegate.isInternetOn()) {
        				        AppMsg.Style favStyle = new AppMsg.Style(2800, R.color.alert);
        				        AppMsg.makeText(getActivity(), "Please check your Internet connection \nto view Leasing", favStyle).setLayoutGravity(Gravity.BOTTOM).show();
        				    } else {
        				    	// Falls back to the bare scheme when no "leasing" link exists, so
        				    	// addFragment still receives a string.
        				    	String url = "http://";
        				    	if(mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks != null && mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.containsKey("leasing")){
	        				    	url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("leasing").get("url").toString();
	        				    	// A stored value that URLUtil does not accept as a URL is
	        				    	// treated as a path on the mall site: a value such as
	        				    	// "/leasing" becomes the site host followed by "/leasing".
	        				    	if (!URLUtil.isValidUrl(url)) {
	        				    		url = "http://www.samplemall.example" + mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("leasing").get("url").toString();
	        				    	}
        				    	}
        				    	// Opens the page inside the settings tab's container fragment
        				    	// rather than starting a new activity.
        				    	mSOAppDelegate.mDummySettingFragment.addFragment(url);
        				    }
        					
        				} else {
        					
        					// Show the contact page
	            			mSOAppDelegate.mDataManager.recordScreen("Contact Details");
		                	Intent contactIntent = new Intent(getActivity(), SettingContacts.class);
		                	
		                	// Each of positions 1 to 3 sets a different "company" extra for
		                	// SettingContacts to read; any other position starts it with no extra.
		                	if (position == 1) {
		                		contactIntent.putExtra("company", "SONE");
		                	}
		                	else if (position == 2) {
		                		contactIntent.putExtra("company", "OXFORD");
		                	}
		                	else if (position == 3) {
		                		contactIntent.putExtra("company", "MF");
		                	}
		            			
		                	startActivity(contactIntent);		            				
        				}
        				
        			}
        		});
        
        // Refresh content
        settingRefreshContentLL = (LinearLayout) mSettingView.findViewById(R.id.settingRefreshContentLL);
        settingRefreshContentLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//Ask for Confirmation for Refresh
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setTitle("REFRESH");
			    builder.setMessage("This will download the most current content to your device. An internet connection is required");
			    
			    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			           // The dialog is cancelable, so Back can close it before the refresh
			           // callback fires; contentRefreshComplete checks for null before dismissing.
			           mDialog = new ProgressDialog(getActivity());
			           mDialog.setMessage("Downloading...");
			           mDialog.setCancelable(true);
			           mDialog.show();
			           
			           // The callback only forwards to contentRefreshComplete, which dismisses the
			           // dialog and shows the completion toast.
			           mSOAppDelegate.mMainActivity.setOnRefreshListener(new MainActivity.RefreshListener() {
							
							@Override
							public void onRefresh() {
								contentRefreshComplete();
							}
						});
			           
			        }
			    });
			    
			    // The listener does nothing, so Cancel just lets the dialog close.
			    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {

			        }
			    });

			    AlertDialog alert  = builder.create();
				alert.show();
				
			}
		});
        
        // Store notifications
        settingNotificationsLL = (LinearLayout) mSettingView.findViewById(R.id.settingNotificationsLL);
        settingNotificationsLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent notificationsIntent = new Intent(getActivity(), Notifications.class);
		    	startActivity(notificationsIntent);
			}
		});
        
        settingTotalStoresTV = (GillisanTextView) mSettingView.findViewById(R.id.settingTotalStoresTV);
        // Called here so the count is filled in on first display; onResume repeats it for later
        // returns to this screen.
        setEnabledStoresNumber();
        
        // Feedback
        settingFeedBackLL = (LinearLayout) mSettingView.findViewById(R.id.settingFeedBackLL);
        settingFeedBackLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
        
        // Tutorial
        settingTutorialLL = (LinearLayout) mSettingView.findViewById(R.id.settingTutorialLL);
        settingTutorialLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
				
				// The pager receives drawable ids in display order under the "tutorialPages" key.
				ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
				tutorialPages.add(R.drawable.tutorial_home_1);
				tutorialPages.add(R.drawable.tutorial_home_2);
				tutorialPages.add(R.drawable.tutorial_stores);

				// Tutorial pages are passed to the pager as an intent extra
				cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
				startActivity(cateogiresIntent);

				
			}
		});
        
        // Push preferences
        settingPushPrefLL = (LinearLayout) mSettingView.findViewById(R.id.settingPushPrefLL);
        settingPushPrefLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cateogiresIntent = new Intent(getActivity(), PushPreferencesActivity.class);
				startActivity(cateogiresIntent);
			}
		});
        
        settingVersionNumberTV = (GillisanTextView) mSettingView.findViewById(R.id.settingVersionNumberTV);
	    try {
	        // Reads this package's own versionName; if the lookup fails, the exception is only
	        // printed and the label keeps its layout text.
	        String app_ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
	        settingVersionNumberTV.setText(app_ver);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
        
        // Must run after mSettingContactsListView is assigned, since it sets that view's adapter.
        createSettingContactList();
        
        return mSettingView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Re-reads the tags so the count reflects any tag changes made while another screen was in
	    // front.
	    setEnabledStoresNumber();
	    
	    mSOAppDelegate.mDataManager.recordScreen("Settings");
	}
	
	public void sendEmail() {
		try {
		    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    String versionName = pInfo.versionName;
		    String release = Build.VERSION.RELEASE;
		    String manufacturer = Build.MANUFACTURER;
		    String model = Build.MODEL;
		} catch (Exception e) {
		}
		
		// Sends a plain-text intent prefilled with the support address and subject; the chooser
		// lets the user pick the sending app.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@appstudio.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "Sample Mall Android App");
		
		try {
		    startActivity(Intent.createChooser(i, "Send Feedback"));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The order of the four entries defines the positions handled by the list's click listener:
	 * index 0 is leasing, indexes 1 to 3 are the contact pages.
	 */
	public void createSettingContactList() {
		mSettingContacts = new ArrayList<SettingContactDetail>();
		
		mSettingContacts.add(new SettingContactDetail(R.drawable.settings_icon_leasing, "LEASING"));
		mSettingContacts.add(new SettingContactDetail(R.drawable.settings_icon_mall, "SAMPLE MALL")); 
		mSettingContacts.add(new SettingContactDetail(R.drawable.settings_icon_property, "LANDLORD GROUP")); 
		mSettingContacts.add(new SettingContactDetail(R.drawable.settings_icon_mf, "POWERED BY APP STUDIO")); 
		
		mSettingContactListAdapter = new SettingContactListAdapter();
		mSettingContactsListView.setAdapter(mSettingContactListAdapter);
	}
	
	/**
	 * The super constructor receives an array snapshot, but getView and getCount read
	 * mSettingContacts directly, so that list is the real data source.
	 */
	public class SettingContactListAdapter extends ArrayAdapter<Object> {
		private ViewHolder viewHolder = null;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		public SettingContactListAdapter() {
			super(getActivity(), R.layout.setting_contacts_list_cell, mSettingContacts.toArray());
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity()
                    .getLayoutInflater();
             View v = convertView;
             // A new row is inflated once and its holder is stored as the view's tag; a recycled
             // row gets its holder back from the tag, which avoids repeated findViewById calls.
             if (v == null) {
            	 viewHolder = new ViewHolder();
            	 v = inflater.inflate(R.layout.setting_contacts_list_cell, parent,
                             false);
            	 
            	 viewHolder.settingContactsIconIV = (ImageView)v.findViewById(R.id.settingContactsIconIV);
            	 viewHolder.settingContactsTitleTV = (GillisanTextView)v.findViewById(R.id.settingContactsTitleTV);
            	 
            	 v.setTag(viewHolder);
             } else {
            	 viewHolder = (ViewHolder) v.getTag();
             }
             
             // The icon and label come from the entry at the same position, so the rows match the
             // list order.
             viewHolder.settingContactsIconIV.setImageResource(mSettingContacts.get(position).settingContactIcon);
             viewHolder.settingContactsTitleTV.setText( mSettingContacts.get(position).settingContactText);
             return v;           
        }      

		@Override
		public int getCount() {
			// Counts the live list rather than the array given to the super constructor.
			return mSettingContacts.size();
		}
		
		//Keeps a reference to viewHolders
		class ViewHolder {
			ImageView settingContactsIconIV; 
			GillisanTextView settingContactsTitleTV;
		}
	}

	/**
	 * One contact row: a drawable resource id for the icon and the label text.
	 */
	class SettingContactDetail {
		int settingContactIcon;
		String settingContactText;
		
		SettingContactDetail() {
			
		}
		
		SettingContactDetail(int icon, String text) {
			settingContactIcon = icon;
			settingContactText = text;
		}
	}
	
	/**
	 * The null check covers a completion callback arriving when no progress dialog was ever
	 * created; the toast is shown either way.
	 */
	public void contentRefreshComplete() {
		if (mDialog != null ) {
			mDialog.dismiss();
		}
		Toast.makeText(getActivity(), "Download Completed", Toast.LENGTH_SHORT).show();
	}
}
