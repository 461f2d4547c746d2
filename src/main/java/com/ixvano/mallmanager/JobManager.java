package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding all jobs keyed by id; jobable_id names the store offering the job. Each
 * parseJSON call replaces every collection.
 */
public class JobManager extends MFMallSuperClass implements MFMallInterface {
	private static final JobManager jobManager = new JobManager();
	public HashMap<Integer, HashMap<String, Object>> mJobs;
	public ArrayList<Integer> mJobIDList;
	public final String KEY_ABLE_ID = "jobable_id";
	private SimpleDateFormat jobDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	public static synchronized JobManager getInstance() {
		return jobManager;
	}

	private JobManager() {
	}

	@Override
	public void parseJSON(String JSONstring) {
		mJobs = new HashMap<Integer, HashMap<String, Object>>();
		mJobIDList = new ArrayList<Integer>();
		super.setHashMap(mJobs, mJobIDList, KEY_ABLE_ID);
		try {
			JSONArray jobArray = new JSONArray(JSONstring);
			for (int i = 0; i < jobArray.length(); i++) {
				JSONObject job = jobArray.optJSONObject(i);
				HashMap<String, Object> jobDetail = new HashMap<String, Object>();
				jobDetail.put("id", job.optInt("id", 0));
				jobDetail.put("name", job.optString("name", ""));
				jobDetail.put("description", job.optString("description", ""));
				jobDetail.put("jobable_id", job.optInt("jobable_id", 0));
				jobDetail.put("jobable_type", job.optString("jobable_type", ""));
				jobDetail.put("start_date", job.optString("start_date", ""));
				jobDetail.put("end_date", job.optString("end_date", ""));
				try {
					jobDetail.put("start_date_in_long", jobDateFormatter.parse(job.optString("start_date", "")).getTime());
					jobDetail.put("end_date_in_long", jobDateFormatter.parse(job.optString("end_date", "")).getTime());
					jobDetail.put("updated_date_in_long", jobDateFormatter.parse(job.optString("updated_at", "")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				jobDetail.put("created_at", job.optString("created_at", ""));
				jobDetail.put("updated_at", job.optString("updated_at", ""));
				jobDetail.put("slug", job.optString("slug", ""));
				mJobs.put(job.optInt("id", 0), jobDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in JobManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mJobs, mJobIDList);
	}
}
