/*
 * Fetches a URL's body as text on a background thread and hands it to a MoviesFragment on the UI
 * thread, together with the caller-set type. doInBackground calls the static GetXML, which runs an
 * HTTP GET and reads the body through convertStreamToString. The result reaches the fragment's
 * asyncComplete in onPostExecute.
 */
package com.ixvano.movie;

import android.app.Application;
import android.os.AsyncTask;

import com.ixvano.squareone.fragments.MoviesFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpAsyncTask extends AsyncTask<String, Integer, String> {
	public String data = null;
	MoviesFragment mAct;
	/**
	 * Passed unchanged to asyncComplete. Set it before the task finishes, otherwise null is
	 * passed.
	 */
	public String type;
	Application myApplication;

	public HttpAsyncTask(MoviesFragment activity) {
		
		this.mAct = activity;
		
	}

	@Override
	protected String doInBackground(String... params) {
		
		// Only the first parameter is used. Executing with no parameters throws here.
		String url = params[0];
		
		data = GetXML(url);
		
		
		return data;

	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread after doInBackground. result is null when the request failed.
		// AsyncTask does not call this for a cancelled task, so asyncComplete is then skipped.
		mAct.asyncComplete(result, type);
	}

	@Override
	protected void onCancelled() {
		
		System.out.println("Task Cancelled");
	}

	
	  /**
	   * Returns null when the request throws or the response has no entity. The exception is only
	   * printed, so callers see nothing but the null.
	   */
	  public static String GetXML(String URL) {
		  
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGetRequest = new HttpGet(URL);
				httpGetRequest.setHeader("Content-type", "application/text");
				
				System.currentTimeMillis();
				HttpResponse response = httpclient.execute(httpGetRequest);
				
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					
					response.getFirstHeader("Content-Encoding");

					String str = convertStreamToString(instream);
					instream.close();
					
					int endPos = str.indexOf("\r\n"); // Get the index of end-of-answer mark

					if (endPos != -1) {

						str = str.substring(0, endPos); // Get rid of any trailing characters
					}
					
					return str;

				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;

		}

		/**
		 * Every line, including the last, gets "\n" appended, and each line break the reader
		 * recognises becomes "\n": "a\r\nb" yields "a\nb\n". On a read error the text read so far
		 * is returned. The stream is closed here as well as by the caller.
		 */
		private static String convertStreamToString(InputStream is) {
		    /*
		     * To convert the InputStream to String we use the BufferedReader.readLine()
		     * method. We iterate until the BufferedReader return null which means
		     * there's no more data to read. Each line will appended to a StringBuilder
		     * and returned as String.
		     */
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 10240);
		    StringBuilder sb = new StringBuilder();

		    String line = null;
		    try {
		        while ((line = reader.readLine()) != null) {
		            sb.append(line + "\n");
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		    } finally {
		        try {
		            is.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }

		    return sb.toString();
		}

}
