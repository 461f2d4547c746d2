/*
 * Turns a JSON array of opening-hour records, each tied to a store and either a weekday or a
 * holiday, into display rows. parseJSON must run first: it fills mHours and mHourID and passes
 * both to the superclass, whose getInt, getBoolean and getString lookups by id and key feed every
 * later query. getMallHours and getGroupedHours build and merge weekday rows, while the holiday
 * methods build, order, pick from and bucket holiday rows.
 */
package com.ixvano.mallmanager;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourManager extends MFMallSuperClass implements MFMallInterface {

	private static final HourManager hourManager = new HourManager();
	public HashMap<Integer, HashMap<String, Object>> mHours;
	public ArrayList<Integer> mHourID;
	/**
	 * Index 0 is Sunday, matching day_of_week values 0 to 6 as getMallHours compares them with its
	 * loop index.
	 */
	private String[] daysWeek = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private static DateFormat dateFormatter = null;
	public static synchronized DateFormat getDateFormatterInstance() {
    	
    	if(dateFormatter != null) {
    		return dateFormatter;
    	}
    	else {
    		dateFormatter = new DateFormat();
    		return dateFormatter;
    	}
    }
	public static synchronized HourManager getInstance() {
		return hourManager;
	}

	private HourManager() {
	}

	public static final String hoursTimeTemplate = "hh:mm a";// 08:00 AM
	public static final String holidayHoursTimeTemplate = "LLL d"; // July 7
	

	
	@Override
	public void parseJSON(String JSONstring) {
		// Each call replaces both collections; only the JSONArray constructor throws JSONException
		// here, so an invalid string leaves them empty.
		mHours = new HashMap<Integer, HashMap<String, Object>>();
		mHourID = new ArrayList<Integer>();
		super.setHashMap(mHours, mHourID);
		
		try {
			JSONArray hourArray = new JSONArray(JSONstring);
			JSONObject hour;
			HashMap<String, Object> hourDetail;
			for(int i=0; i<hourArray.length(); i++){
				hour = hourArray.optJSONObject(i);
				hourDetail = new HashMap<String, Object>();
				
				hourDetail.put("id", hour.optInt("id",0));
				hourDetail.put("day_of_week", hour.optInt("day_of_week",0));
				hourDetail.put("store_id", hour.optInt("store_id",0));
				hourDetail.put("is_closed", hour.optBoolean("is_closed",false));
				hourDetail.put("open_time", hour.optString("open_time",""));
				hourDetail.put("close_time", hour.optString("close_time",""));
				hourDetail.put("is_holiday", hour.optBoolean("is_holiday",false));
				hourDetail.put("holiday_date", hour.optString("holiday_date",""));
				hourDetail.put("holiday_name", hour.optString("holiday_name",""));
				hourDetail.put("is_holiday_recurring_every_year", hour.optBoolean("is_holiday_recurring_every_year",false));
				hourDetail.put("created_at", hour.optString("created_at",""));
				hourDetail.put("updated_at", hour.optString("updated_at",""));
				hourDetail.put("slug", hour.optString("slug",""));
				hourDetail.put("holiday_name_2", hour.optString("holiday_name_2",""));

				
				// A missing id becomes 0 and a later record with the same id replaces the earlier
				// map entry; mHourID order decides which record getMallHours takes first.
				mHours.put(hour.optInt("id",0), hourDetail);
				Util.addIfNotExist(mHourID, hour.optInt("id",0));
			}
			
		} catch (JSONException e) {
			Log.e("error", "parse error in HourManager: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * day later may become a range such as "Monday to Friday"; time holds "CLOSED" or a formatted
	 * range.
	 */
	public class MallHour {
		public String day;
		public String time;

		public MallHour() {
		}

		// when the startTime = 0 then the store is closed
		public MallHour(String day, String startTime, String endTime) {
			this.day = day;

			// The quoted 'Z' is literal, so timestamps are read and formatted in the default time
			// zone, keeping the clock digits: T09:30:00Z and T21:00:00Z give "09:30 AM - 09:00
			// PM". endTime is ignored when startTime is "0".
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

			Date startDate = null, endDate = null;

			if (startTime.equals("0"))
				this.time = "CLOSED";
			else {
				try {
					startDate = format.parse(startTime);
					endDate = format.parse(endTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String startDateInFormat = HourManager.getDateFormatterInstance().format(hoursTimeTemplate, startDate).toString();
				String endDateInFormat = HourManager.getDateFormatterInstance().format(hoursTimeTemplate, endDate).toString();
				this.time = startDateInFormat + " - " + endDateInFormat;
			}
		}
	}

	/**
	 * hourAndMin holds only the hours and is what getGroupedHolidayHours compares; date is blank
	 * when closed, while time always starts with the date.
	 */
	public class HolidayHour {

		public String holidayName;
		public String time, date, hourAndMin;
		public  long holidayDateInMillis;
		
		public HolidayHour(String holidayName, long holidayDateInMillis, String  startTime, String endTime) {
			this.holidayName = holidayName;
			this.holidayDateInMillis = holidayDateInMillis;
			
			Date holidayDate = new Date(holidayDateInMillis);
			// This local shadows the date field, which each branch assigns explicitly.
			String date = getDateFormatterInstance().format(holidayHoursTimeTemplate, holidayDate).toString();
			
			if(startTime.equals("0")) {
				this.time = date + " CLOSED";
				this.hourAndMin = "CLOSED";
				this.date = "";
			}
			else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

				Date startDate = null, endDate = null;
				
				try {
					startDate = format.parse(startTime);
					endDate = format.parse(endTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				String startDateInFormat = getDateFormatterInstance().format(hoursTimeTemplate, startDate).toString();
				String endDateInFormat = getDateFormatterInstance().format(hoursTimeTemplate, endDate).toString();
				this.time = date + " " + startDateInFormat + " - " + endDateInFormat;
				this.hourAndMin = startDateInFormat + " - " + endDateInFormat;
				this.date = date;
			}
		}
	}

	/**
	 * Orders ascending by holidayDateInMillis, comparing rather than subtracting so a large long
	 * difference is never narrowed to int.
	 */
	public class holidayTimeComparator implements Comparator<HolidayHour> {
		public int compare(HolidayHour lhs, HolidayHour rhs) {
			if( rhs.holidayDateInMillis > lhs.holidayDateInMillis) {
				return -1;
			}
			else if( rhs.holidayDateInMillis < lhs.holidayDateInMillis) {
				return 1;
			}
			else {
				return 0;
			}
		}
	}
	
	/**
	 * Rows run from Sunday, one per day from the first matching non-holiday record; days without a
	 * record are skipped, so the list can be shorter than 7, and any exception, such as calling
	 * before parseJSON, yields null.
	 */
	public ArrayList<MallHour> getMallHours(int storeID) {
		ArrayList<MallHour> MallHours = null;
		try {
			MallHours = new ArrayList<MallHour>();

			for (int j = 0; j < 7; j++) {
				for (int i = 0; i < mHourID.size(); i++) {
					int id = mHourID.get(i);
					int status = getInt(id, "day_of_week");
					int store_id = getInt(id, "store_id");
					boolean isHoliday = getBoolean(id, "is_holiday");
					boolean isClosed = getBoolean(id, "is_closed");
					
					if (!isHoliday) { // We are not interested for  any type of holiday that will be handled separately
						if (status == j && store_id == storeID) {
							String day = daysWeek[j];

							MallHours.add(new MallHour(day,
									(isClosed) ? "0" : getString(id, "open_time"),
									(isClosed) ? "0" : getString(id, "close_time")));
							break;
						}
					}
				}
			}
		}
		catch (Exception e) {
			return null;
		}

		return MallHours;
	}

	/**
	 * Rows follow mHourID order unsorted, with each stored year replaced by the current one.
	 */
	public ArrayList<HolidayHour> getHolidayHours() {
		ArrayList<HolidayHour> holidayAL;

		try {
			holidayAL = new ArrayList<HolidayHour>();

			for (int i = 0; i < mHourID.size(); i++) {
				int id = mHourID.get(i);
				boolean isHoliday = getBoolean(id, "is_holiday");

				if(isHoliday) {
					String holidayName = getString(id, "holiday_name");
					
					// Since the holiday comes now with the year in it we have to found out the next occuring time for this as well
					String holidayDate = getString(id, "holiday_date");
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date date = null;
					try {
						// On failure date stays null, setTime then throws, and the outer catch
						// returns null for the whole list.
						date = format.parse(holidayDate);
					} catch (ParseException e) {
		                e.printStackTrace();
		            }
					

					Calendar now = Calendar.getInstance();
					Calendar holidayCal = Calendar.getInstance();
					Calendar dateTemp = Calendar.getInstance();
					dateTemp.setTime(date);
					
					// set keeps the time of day from getInstance, so the millis are this year's
					// month and day at the current clock time.
					holidayCal.set(now.get(Calendar.YEAR), dateTemp.get(Calendar.MONTH), dateTemp.get(Calendar.DAY_OF_MONTH));
					long holidayInMillis = holidayCal.getTimeInMillis();
					
					boolean isClosed = getBoolean(id, "is_closed");
					
					if(isClosed) {
						holidayAL.add(new HolidayHour(holidayName, holidayInMillis, "0", "0"));
					}
					else {
						holidayAL.add(new HolidayHour(holidayName, holidayInMillis, getString(id, "open_time"), getString(id, "close_time")));
					}
				}
			}
		} catch (Exception e) {
			return null;
		}

		return holidayAL;
	}

	public void sortHolidayHours(ArrayList<HolidayHour> holidayAL) {
		Collections.sort(holidayAL, new holidayTimeComparator());
	}

	/**
	 * Picks the earliest holiday dated strictly after now; dates never roll into next year, so
	 * once this year's last holiday passes it returns null.
	 */
	public HolidayHour getUpcomingHoliday() {

		HolidayHour upcomingHoliday = null;
		try {
			ArrayList<HolidayHour> holidayAL = getHolidayHours();
			
			Calendar now = Calendar.getInstance();
			Calendar holidayCal = Calendar.getInstance();
			Calendar dateTemp = Calendar.getInstance();
			
			long nowInMillis = now.getTimeInMillis();
			
			for (int i = 0; i < holidayAL.size(); i++) {
				
				dateTemp.setTimeInMillis(holidayAL.get(i).holidayDateInMillis);
				holidayCal.set(now.get(Calendar.YEAR), dateTemp.get(Calendar.MONTH), dateTemp.get(Calendar.DAY_OF_MONTH));
				long thisHolidayInMillis = holidayCal.getTimeInMillis();
				
				if(thisHolidayInMillis > nowInMillis) {
					if(upcomingHoliday == null || upcomingHoliday.holidayDateInMillis > thisHolidayInMillis) {
						upcomingHoliday = holidayAL.get(i);
					}
				}
			}
		} 
		catch (Exception e) {
			return null;
		}

		return upcomingHoliday;
	}

	/**
	 * Returns the last index, from i on, of the run whose time equals the given time, or i-1 if
	 * entry i already differs: times A,A,A,B with i=1 return 2.
	 */
	public int getGroups(String time, ArrayList<MallHour> originalHours, int i) {

		if(time.equals(originalHours.get(i).time)) {
			if (i + 1 <= originalHours.size() - 1) {
				return getGroups(time, originalHours, i + 1);
			} else {
				return i;
			}
		}
		else {
			return i-1;
		}
	}

	/**
	 * Only exactly 7 rows are grouped; anything else, including null, gives an empty list. The
	 * copy is shallow, so rewriting mh.day changes the caller's objects.
	 */
	public ArrayList<MallHour> getGroupedHours(ArrayList<MallHour> mallHours) {

		ArrayList<MallHour> originalHours = mallHours == null ? new ArrayList<MallHour>() : new ArrayList<MallHour>(mallHours),
				groupedHours = new ArrayList<MallHour>();

		if (mallHours != null && mallHours.size() == 7) {
			// Rotating left by one moves Sunday to the end so the week starts on Monday.
			Collections.rotate(originalHours, -1);
			for (int i = 0; i < originalHours.size(); i++) {

				MallHour mh = originalHours.get(i);

				if (i == originalHours.size() - 1) {
					groupedHours.add(mh);
				} else {
					// Monday to Friday equal, Saturday different, Sunday CLOSED: k is 4 giving
					// "Monday to Friday", Saturday gets k=5 and stays alone, and Sunday is added
					// as the last row.
					int k = getGroups(mh.time, originalHours, i + 1);
					if (i == k) {
						groupedHours.add(mh);
					} else {
						mh.day = mh.day + " to " + originalHours.get(k).day;
						groupedHours.add(mh);
					}

					i = k;
					if (i + 1 > originalHours.size() - 1) {
						break;
					} else {
						continue;
					}
				}
			}
		}

		return groupedHours;
	}

	public boolean isHolidayAlreadyGrouped(String holidayName, ArrayList<ArrayList<HolidayHour>> al) {
		
		if (al != null) {
			for (int i = 0, j = 0; i < al.size(); i++) {

				ArrayList<HolidayHour> alTemp = al.get(i);
				for (j = 0; j < alTemp.size(); j++) {
					if (alTemp.get(j).holidayName.equals(holidayName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each holiday whose name is not yet grouped starts a group with every later holiday of equal
	 * hourAndMin; groups follow input order, so call sortHolidayHours first for date order.
	 */
	public ArrayList<ArrayList<HolidayHour>> getGroupedHolidayHours(ArrayList<HolidayHour> holidayHours) {
		ArrayList<HolidayHour> originalHours = new ArrayList<HolidayHour>(holidayHours);
		ArrayList<ArrayList<HolidayHour>> groupedHolidayHours = new ArrayList<ArrayList<HolidayHour>>();

		for (int i = 0; i < originalHours.size(); i++) {
			HolidayHour mh = originalHours.get(i);

			if (!isHolidayAlreadyGrouped(mh.holidayName, groupedHolidayHours)) {
				if (i == originalHours.size() - 1) {
					ArrayList<HolidayHour> alTemp = new ArrayList<HolidayHour>();
					alTemp.add(mh);
					groupedHolidayHours.add(alTemp);
				} else {
					ArrayList<HolidayHour> alTemp = new ArrayList<HolidayHour>();
					alTemp.add(mh);
					for (int j = i + 1; j < originalHours.size(); j++) {
						HolidayHour mhTemp = originalHours.get(j);
						if (mh.hourAndMin.equals(mhTemp.hourAndMin)) {
							alTemp.add(mhTemp);
						}
					}
					groupedHolidayHours.add(alTemp);
				}
			}
		}

		return groupedHolidayHours;
	}
	
	public int getCurYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}
}// Class bracket
