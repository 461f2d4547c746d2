package com.ixvano.mallmanager;

import android.os.AsyncTask;
import android.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads a URL on a background thread (with HTTP basic authentication when a username is
 * given) and hands the body, with the caller's type, to DataManager.asyncComplete on the UI
 * thread. A failed download passes null and raises DataManager.mallDataDlError for the mall data
 * and social feed types, whose handler messages report it in arg1.
 */
public class HttpAsyncTask extends AsyncTask<String, Integer, String> {
	private DataManager mDataManager;
	/**
	 * 0 mall data, 1 social feed, 3 notifications, 4 last update time, 5 art tour.
	 */
	private int type;
	private String username;
	private String password;

	public HttpAsyncTask(DataManager dm, int type) {
		this(dm, type, null, null);
	}

	public HttpAsyncTask(DataManager dm, int type, String username, String password) {
		this.mDataManager = dm;
		this.type = type;
		this.username = username;
		this.password = password;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(params[0]);
			if (username != null) {
				String credentials = username + ":" + (password == null ? "" : password);
				httpGetRequest.setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			HttpResponse response = httpclient.execute(httpGetRequest);
			HttpEntity entity = response.getEntity();
			// An error page is no data: only a 2xx body is handed on.
			if (entity != null && response.getStatusLine().getStatusCode() / 100 == 2) {
				return DataManager.convertStreamToString(entity.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if ((result == null || result.equals("")) && (type == 0 || type == 1))
			mDataManager.mallDataDlError = 1;
		mDataManager.asyncComplete(result, type);
	}
}
