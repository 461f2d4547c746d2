/*
 * Shows one checkbox that mirrors the stored push setting; each change stores 1 or 0 first and
 * then turns push delivery on or off.
 */
package com.ixvano.squareone.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixvano.squareone.Constants;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.urbanairship.push.PushManager;

/**
 * Push notifications on or off, kept under Constants.PUSH_ENABLED and handed to the push service.
 */
public class PushPreferencesActivity extends Activity {

	CheckBox pushEnabledCB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_preferences);

		pushEnabledCB = (CheckBox)findViewById(R.id.pushEnabledCB);
		// A missing value defaults to 1, so push shows as on until the user first unchecks it.
		pushEnabledCB.setChecked(Util.loadFromSharedPrefernces(this, Constants.PUSH_ENABLED, 1) == 1);
		// Registered after setChecked, so loading the saved state neither writes it back nor calls
		// enablePush.
		pushEnabledCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Util.saveToSharedPrefernces(PushPreferencesActivity.this, Constants.PUSH_ENABLED, isChecked ? 1 : 0);
				if (isChecked)
					PushManager.enablePush();
				else
					PushManager.disablePush();
			}
		});
	}
}
