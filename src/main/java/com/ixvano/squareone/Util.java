package com.ixvano.squareone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvano.mallmanager.GoogleAnalyticsConstants;
import com.ixvano.squareone.imageDownloader.FbManager;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers of the app: preferences, favourites, push tags, sizes, bitmaps and list sorting.
 */
public class Util {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * True on narrow screens, where ActionBarSherlock splits the action bar.
	 */
	public static boolean isActionBarSplit(Context context) {
		return context.getResources().getBoolean(com.actionbarsherlock.R.bool.abs__split_action_bar_is_narrow);
	}

	// SHARED PREFERENCES

	public static int loadFromSharedPrefernces(Context context, String key, int defaultValue) {
		return getPrefs(context).getInt(key, defaultValue);
	}

	public static long loadFromSharedPrefernces(Context context, String key, long defaultValue) {
		return getPrefs(context).getLong(key, defaultValue);
	}

	public static String loadFromSharedPrefernces(Context context, String key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static void saveToSharedPrefernces(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void saveToSharedPrefernces(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public static void saveToSharedPrefernces(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void saveGson(Context context, String key, ArrayList<HashMap<String, Object>> list) {
		getPrefs(context).edit().putString(key, new Gson().toJson(list)).commit();
	}

	/**
	 * Null when nothing is saved under the key. Numbers come back as Double.
	 */
	public static ArrayList<HashMap<String, Object>> loadGson(Context context, String key) {
		String json = getPrefs(context).getString(key, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
	}

	// FAVOURITES - the ids are kept as a comma separated string under the key

	/**
	 * Never null: an empty array when nothing is saved. An unreadable entry reads as defaultValue.
	 */
	public static int[] loadFavouriteFromSharedPrefernces(Context context, String key, int defaultValue) {
		String saved = getPrefs(context).getString(key, "");
		if (saved.length() == 0) {
			return new int[0];
		}
		String[] items = saved.split(",");
		int[] ids = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			try {
				ids[i] = Integer.parseInt(items[i]);
			} catch (NumberFormatException e) {
				ids[i] = defaultValue;
			}
		}
		return ids;
	}

	/**
	 * A toggle: adds the id when it is not saved yet, removes it when it is.
	 */
	public static void saveFavouriteToSharedPrefernces(Context context, String key, int id) {
		int[] saved = loadFavouriteFromSharedPrefernces(context, key, 0);
		StringBuilder sb = new StringBuilder();
		boolean found = false;
		for (int savedID : saved) {
			if (savedID == id) {
				found = true;
				continue;
			}
			if (sb.length() > 0) sb.append(",");
			sb.append(savedID);
		}
		if (!found) {
			if (sb.length() > 0) sb.append(",");
			sb.append(id);
		}
		getPrefs(context).edit().putString(key, sb.toString()).commit();
	}

	/**
	 * Answers from the saved favourites under key; a list held by the caller may be stale.
	 */
	public static boolean isFavStore(Context context, int[] favList, int id, String key) {
		for (int favID : loadFavouriteFromSharedPrefernces(context, key, 0)) {
			if (favID == id) {
				return true;
			}
		}
		return false;
	}

	public static boolean favIDInTheRightSection(int id, ArrayList<Integer> idList) {
		return idList != null && idList.contains(id);
	}

	/**
	 * Called before the toggle: an id not saved yet is being favourited, a saved one unfavourited.
	 */
	public static void recordFavouriteWithCategory(AppDelegate appDelegate, String category, String label, int id, Context context, String key) {
		String action = isFavStore(context, null, id, key) ? GoogleAnalyticsConstants.ACTION_UNFAVOURITE : GoogleAnalyticsConstants.ACTION_FAVOURITE;
		appDelegate.mDataManager.recordEventWithCategory(category, action, label, id);
	}

	// PUSH TAGS - "store_<id>" and "category_<id>"

	private static String getTag(String type, int id) {
		return type.toLowerCase() + "_" + id;
	}

	public static boolean isTagSaved(String type, int id) {
		Set<String> tags = PushManager.shared().getTags();
		return tags != null && tags.contains(getTag(type, id));
	}

	public static void addTag(String type, int id) {
		Set<String> tags = new HashSet<String>(PushManager.shared().getTags());
		tags.add(getTag(type, id));
		PushManager.shared().setTags(tags);
	}

	public static void removeTag(String type, int id) {
		Set<String> tags = new HashSet<String>(PushManager.shared().getTags());
		tags.remove(getTag(type, id));
		PushManager.shared().setTags(tags);
	}

	// SIZES

	public static int dpInPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int dpToPx(Context context, float dp) {
		return dpInPx(context, dp);
	}

	public static int pxInDp(Context context, int px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static int getDisplayWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// BITMAPS

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Null when the file is missing or unreadable.
	 */
	public static Bitmap getShrinkBitmap(String file, ContentResolver contentResolver, int width, int height) {
		if (!isFileExists(file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * Box blur of the given radius, horizontal then vertical, on a copy of the bitmap.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Averages each run of 'len' pixels (step 'step') over lines 'lines' apart (lineStep).
	private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * Rotates the view about its centre and keeps it at the end angle.
	 */
	public static void startRotatingAnimation(float fromDegrees, float toDegrees, View view) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		view.startAnimation(rotate);
	}

	// SORTING

	private static String nameOf(HashMap<String, Object> item) {
		Object name = item == null ? null : item.get("name");
		return name == null ? "" : name.toString().toLowerCase();
	}

	/**
	 * Sorts the ids in place by the items' names; ids with no item are dropped.
	 */
	public static void sortHashMapAfterFiltering(final HashMap<Integer, HashMap<String, Object>> items, ArrayList<Integer> idList) {
		Iterator<Integer> iter = idList.iterator();
		while (iter.hasNext()) {
			if (!items.containsKey(iter.next())) {
				iter.remove();
			}
		}
		Collections.sort(idList, new Comparator<Integer>() {
			public int compare(Integer lhs, Integer rhs) {
				return nameOf(items.get(lhs)).compareTo(nameOf(items.get(rhs)));
			}
		});
	}

	/**
	 * Sorts the ids in place by the name of the store owning each item (ableIDKey, or else the store
	 * whose storeArrayKey list holds the id), then by the item's name. Items with no store go last.
	 */
	public static void sortHashMapWithoutStorename(final HashMap<Integer, HashMap<String, Object>> items,
			final HashMap<Integer, HashMap<String, Object>> stores, ArrayList<Integer> idList,
			final String ableIDKey, final String storeArrayKey) {
		final HashMap<Integer, String> storeNames = new HashMap<Integer, String>();
		for (Integer id : idList) {
			HashMap<String, Object> item = items.get(id);
			Object storeID = item == null ? null : item.get(ableIDKey);
			HashMap<String, Object> store = stores == null || storeID == null ? null : stores.get(storeID);
			if (store == null && stores != null) {
				for (HashMap<String, Object> s : stores.values()) {
					Object ids = s.get(storeArrayKey);
					if (ids instanceof int[]) {
						for (int i : (int[]) ids) {
							if (i == id) store = s;
						}
					}
				}
			}
			storeNames.put(id, store == null ? null : nameOf(store));
		}
		Collections.sort(idList, new Comparator<Integer>() {
			public int compare(Integer lhs, Integer rhs) {
				String l = storeNames.get(lhs), r = storeNames.get(rhs);
				if (l == null || r == null) {
					return l == r ? 0 : (l == null ? 1 : -1);
				}
				int result = l.compareTo(r);
				return result != 0 ? result : nameOf(items.get(lhs)).compareTo(nameOf(items.get(rhs)));
			}
		});
	}

	/**
	 * Section index match: the value starts with the keyword, ignoring case.
	 */
	public static class StringMatcher {
		public static boolean match(String value, String keyword) {
			if (value == null || keyword == null) {
				return false;
			}
			return value.toLowerCase().startsWith(keyword.toLowerCase());
		}
	}

	/**
	 * Downloads an image to savePath, puts it at index in the list and refreshes the adapter.
	 */
	public static class HttpAsyncTaskImageDownload extends AsyncTask<Void, Void, Bitmap> {
		String mUrl;
		String mSavePath;
		ArrayList<Bitmap> mBitmapList;
		BaseAdapter mAdapter;
		int mIndex;

		public HttpAsyncTaskImageDownload(Context context, String url, String savePath, ArrayList<Bitmap> bitmapList, BaseAdapter adapter, int index) {
			mUrl = url;
			mSavePath = savePath;
			mBitmapList = bitmapList;
			mAdapter = adapter;
			mIndex = index;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return FbManager.download(mUrl, mSavePath) ? decodeFile(mSavePath) : null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && mIndex < mBitmapList.size()) {
				mBitmapList.set(mIndex, bitmap);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
