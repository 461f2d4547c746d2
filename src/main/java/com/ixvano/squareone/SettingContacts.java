/*
 * Shows contact details for one of three venues chosen by the "company" string extra, and turns
 * its buttons into dial, email and map or web intents. onCreate reads the extra and binds the
 * views, then createList fills the logo, detail text and button labels from resources. The press
 * handlers branch on the same string again, so "SONE" and "OXFORD" select their own data and any
 * other value falls through to the third set. Each handler starts another activity rather than
 * acting itself.
 */
package com.ixvano.squareone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvano.squareone.view.AutoResizeTextView;
import com.ixvano.squareone.view.ButtonWithGillisanTextViewWithoutBG;

public class SettingContacts extends Activity{
	/**
	 * Set only from the intent extras; every method below calls equals on it, so it must be
	 * non-null before createList or any press handler runs.
	 */
	String mCompany;
	AppDelegate mSOAppDelegate;
	ImageView settingContactLogoIV;
	AutoResizeTextView settingContactDetailTV;
	ButtonWithGillisanTextViewWithoutBG settingContactCallButton;
	ButtonWithGillisanTextViewWithoutBG settingContactEmailButton;
	ButtonWithGillisanTextViewWithoutBG settingContactDirectionButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact);
		
		// The application context is cast to the app's own Application subclass, which supplies
		// the data manager and the connectivity check used below.
		mSOAppDelegate = ((AppDelegate)getApplicationContext());
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mCompany  = bundle.getString("company");
		}
		
		settingContactLogoIV = (ImageView)findViewById(R.id.settingContactLogoIV);
		settingContactDetailTV = (AutoResizeTextView)findViewById(R.id.settingContactDetailTV);
		settingContactCallButton = (ButtonWithGillisanTextViewWithoutBG)findViewById(R.id.settingContactCallButton);
		settingContactEmailButton = (ButtonWithGillisanTextViewWithoutBG)findViewById(R.id.settingContactEmailButton);
		settingContactDirectionButton = (ButtonWithGillisanTextViewWithoutBG)findViewById(R.id.settingContactDirectionButton);
		// Runs last because it writes into the views found just above.
		createList();
	}

	public void createList(){
		
		int logo = 0;
		String detail = "";
		String call = "";
		String email = "";
		String direction = "";
		
		if(mCompany.equals("SONE")){
			logo = R.drawable.contacts_logo_squareone;
			detail = getResources().getString(R.string.contact_sone_detail);
			call = getResources().getString(R.string.contact_sone_call);
			email = getResources().getString(R.string.contact_sone_Email);
			direction = getResources().getString(R.string.contact_sone_direction);
		}else if(mCompany.equals("OXFORD")){
			logo = R.drawable.contacts_logo_oxford;
			detail = getResources().getString(R.string.contact_oxford_detail);
			call = getResources().getString(R.string.contact_oxford_call);
			email = getResources().getString(R.string.contact_oxford_Email);
			// The OXFORD branch has no direction text: it hides the direction button and leaves
			// direction empty, and that empty text is still set on the hidden button below.
			settingContactDirectionButton.setVisibility(View.GONE);
		}else{
			logo = R.drawable.contacts_logo_mf;
			detail = getResources().getString(R.string.contact_mf_detail);
			call = getResources().getString(R.string.contact_mf_call);
			email = getResources().getString(R.string.contact_mf_Email);
			direction = getResources().getString(R.string.contact_mf_direction);
		}
		
		settingContactLogoIV.setImageResource(logo);
		settingContactDetailTV.setText(detail);
		settingContactCallButton.setText(call);
		settingContactEmailButton.setText(email);
		settingContactDirectionButton.setText(direction);
		
	}

	public void pressEmail(View view) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward apps that handle mail.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mall Android App");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        if(mCompany.equals("SONE"))
        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"info@mall.example"});
        else if(mCompany.equals("OXFORD"))
        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"info@mall.example"});
		else
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@developer.example"});
    		// Wrapping the intent in a chooser lets the user pick the mail app each time instead
    		// of a default being used.
    		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	public void pressCall(View view) {
		String number = "";
		if(mCompany.equals("SONE"))
			number = "5550100100";
		else if(mCompany.equals("OXFORD"))
			number = "5550100200";
		else
			number = "15550100300";
			
		// The number is logged as a "Contact"/"Call" event through the data manager before the
		// dialer opens.
		mSOAppDelegate.mDataManager.recordEventWithCategory("Contact", "Call", number, 0);
		
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    callIntent.setData(Uri.parse("tel:" + number));
	    	startActivity(callIntent);
	}

	public void pressDirection(View view) {

		// Directions need a network connection, so when offline the user gets a short toast and no
		// intent is started.
		if(!mSOAppDelegate.isInternetOn()){
			Toast.makeText(SettingContacts.this, "You must be connected to the internet to use this feature", Toast.LENGTH_SHORT).show();
		}else{
			String uri = null;
			if(mCompany.equals("SONE"))
				uri = "http://maps.google.ca/maps?q=example%20mall&oe=utf-8&rls=org.mozilla:en-US:official&client=firefox-a&um=1&ie=UTF-8&sa=N&hl=en&tab=wl";
			else if(mCompany.equals("OXFORD"))
				;
			else
				uri = "http://www.developer.example";
				
			Intent intent = new Intent(Intent.ACTION_VIEW, 
			Uri.parse(uri));   
			startActivity(intent);
		}
	}
	
}
