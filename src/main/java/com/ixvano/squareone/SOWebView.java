package com.ixvano.squareone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Sets a WebView up to browse inside the app, shows the progress bar while a page loads, and
 * loads or reloads the given address.
 */
public class SOWebView {
	WebView mWebView;
	ProgressBar mProgressBar;
	String mUrl;
	AppDelegate mSOAppDelegate;

	public SOWebView(WebView webView, ProgressBar progressBar, String url, Activity activity, AppDelegate appDelegate) {
		mWebView = webView;
		mProgressBar = progressBar;
		mUrl = url;
		mSOAppDelegate = appDelegate;
	}

	public void showUrl() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// offline, show what the cache holds
		settings.setCacheMode(mSOAppDelegate.isInternetOn() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false; // links open in this web view
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});

		mProgressBar.setVisibility(View.VISIBLE);
		mWebView.loadUrl(mUrl);
	}

	public void reloadUrl() {
		mProgressBar.setVisibility(View.VISIBLE);
		mWebView.reload();
	}
}
