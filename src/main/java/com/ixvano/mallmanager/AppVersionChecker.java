/*
 * Compares the installed app's version name with a version string supplied by the caller and, when
 * they differ, shows an update dialog whose "Update Now" button opens the given URL. The
 * constructor reads the package info, then checkVersion runs the comparison, which chooses between
 * a dialog with an Ignore button and one without. Pressing Ignore saves the offered version in
 * default shared preferences, so that version is not offered again as an optional update.
 */
package com.ixvano.mallmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;

public class AppVersionChecker {
	PackageInfo mPInfo;
	private String mMarketURL;
	private Activity mActivity;
	private String mWebVersion;
	private String mBody;
	private final static String SKIP_VERSION = "skip_version";

	private static void setSkipVersion(Context context, String version) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SKIP_VERSION, version).commit();
	}

	/**
	 * Returns null when the user has never pressed Ignore.
	 */
	private static String getSkipVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(SKIP_VERSION, null);
	}

	public AppVersionChecker(Activity act, String marketURL, String webVersion, String dialogueBody) {
		mActivity = act;
		mMarketURL = marketURL;
		mWebVersion = webVersion;
		mBody = dialogueBody;
		try {
			// If the package lookup fails, the exception is only printed and mPInfo stays null.
			mPInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void checkVersion() {
		System.out.println(mWebVersion);
		String	appVersion = mPInfo.versionName;
		requireUpdate(appVersion, mWebVersion);
	}

	private void requireUpdate(String appVersion, String webVersion){
		if(webVersion == null || webVersion.equals("")){
			return;
		}
		// Identical strings mean no dialog. Otherwise, for example, app "1.2.3" against web
		// "1.2.4" matches in the first two parts and gets the Ignore option, while "1.3.0" or any
		// version with fewer than three parts, such as "2.0" against "2.1", does not.
		if(!appVersion.equals(webVersion)){
			try{
				String[] evs=appVersion.split("\\.");
				String[] lvs=webVersion.split("\\.");
				// Same major and minor version: optional update that the user may ignore
				if(evs.length>=3&&lvs.length>=3&&evs[evs.length-3].equals(lvs[lvs.length-3])&&evs[evs.length-2].equals(lvs[lvs.length-2])){
					// The optional dialog is suppressed only when the stored skip version equals
					// this exact web version, so a newer optional release is offered again.
					if(getSkipVersion(mActivity) == null || !getSkipVersion(mActivity).equals(webVersion))
						showUpdateDialog(true);
				}else{
					showUpdateDialog(false);
				}
			}catch(Exception e){

			}
		}
	}

	private void showUpdateDialog(boolean setIgnoreOption){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIcon(mActivity.getApplicationInfo().loadIcon(mActivity.getPackageManager()));
		builder.setTitle("Update Available");
		String body = "New Version: " + mWebVersion + "\n\n" + mBody;
		// Newlines are turned into <br /> before Html.fromHtml, because HTML treats raw newlines
		// as plain whitespace and the blank line after the version would disappear.
		builder.setMessage(Html.fromHtml(patchBody(replaceAndInsertSpace(body))));
		builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mMarketURL));
				mActivity.startActivity(intent);
			}
		});
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		});
		if(setIgnoreOption)
			builder.setNeutralButton("Ignore", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					setSkipVersion(mActivity, mWebVersion);
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String replaceAndInsertSpace(String body){
		return body.replaceAll("(\r\n|\n)", "<br />");
	}

	private String patchBody(String body){
		return "<small>" + body + "</small>";
	}
}
