/*
 * Static helpers for the nested id-to-record maps: sortHashMap rebuilds an id list in name order,
 * typed getters cast a record's field, and convertStringToLong tries a series of date patterns to
 * get epoch milliseconds.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Util{
	
	/**
	 * Linear scan with unboxed value comparison, so sortHashMap's cost grows with the square of
	 * the record count.
	 */
	public static void addIfNotExist(ArrayList<Integer> al, int ID){
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i) == ID)
				return;
		}
		al.add(ID);
	}
	
	/**
	 * Orders records by lowercase name; if either name is missing, the exception makes the pair
	 * compare as equal.
	 */
	public static class nameComparator implements Comparator<HashMap>{
		@Override
		public int compare(HashMap o1, HashMap o2) {
			// entries without a name compare as equal
			int result = 0;
			try {
				result = o1.get("name").toString().toLowerCase().compareTo(o2.get("name").toString().toLowerCase());
			} catch (Exception e) {
			}
			return result;
		}
	}
	
	/**
	 * Refills the caller's list in place, so holders of that list see the new order. Each record's
	 * "id" must be an Integer, and a repeated id is added only once.
	 */
	public static void sortHashMap(HashMap hm, ArrayList al){
		al.clear();
		ArrayList<HashMap> valuesList = new ArrayList<HashMap>(hm.values());
	    Collections.sort(valuesList, new nameComparator());
	    for (int i = 0; i < valuesList.size(); i++)
	    	addIfNotExist(al, (Integer) valuesList.get(i).get("id"));
	}
	
	public static String getString(HashMap<Integer, HashMap<String, Object>> hm, Integer jobID, String key){
		// HashMap.get returns null for an unknown id, so this throws; a value of another type
		// throws ClassCastException.
		return (String) hm.get(jobID).get(key);
	}
	
	public static Integer getInt(HashMap<Integer, HashMap<String, Object>> hm, Integer jobID, String key){
		return (Integer) hm.get(jobID).get(key);
	}
	
	public static int[] getIntArray(HashMap<Integer, HashMap<String, Object>> hm, Integer storeID, String key){
		return (int[]) hm.get(storeID).get(key);
	}
	
	public static Boolean getBoolean(HashMap<Integer, HashMap<String, Object>> hm, Integer storeID, String key){
		return (Boolean) hm.get(storeID).get(key);
	}
	
    /**
     * True only when the store has two or more promotions.
     */
    public static boolean hasMultiPromos(HashMap<Integer, HashMap<String, Object>> hm, int storeID) {
    	return getIntArray(hm, storeID, "promotions").length > 1;
	}
    
	/**
	 * Tries each pattern in order and returns the first successful parse in epoch milliseconds, or
	 * 0 if none match; for example, a bare year-month-day string falls through to the last
	 * pattern.
	 */
	public static long convertStringToLong(String time){
	    String[] possibleFormats = {"yyyy-MM-dd'T'HH:mm:ssZ",
	            "yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy-MM-dd'T'HH:mm:ss'Z'",  "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz" ,
	            "yyyy-MM-dd'T'HH:mm:sszzzz" ,"yyyy-MM-dd'T'HH:mm:ss z" ,"yyyy-MM-dd'T'HH:mm:ssz",
	            "yyyy-MM-dd'T'HH:mm:ss" ,"yyyy-MM-dd'T'HHmmss.SSSz","yyyy-MM-dd" };
	
	    long convertedTimeInLong = 0;

	    int i = 0;
	    SimpleDateFormat updateDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
	    // try each format in turn until one parses
	    while (convertedTimeInLong == 0 && i < possibleFormats.length){
	    	try {
	    		updateDateFormatter = new SimpleDateFormat(possibleFormats[i++], Locale.ENGLISH);
	    		Date updateDate = updateDateFormatter.parse(time);
	    		convertedTimeInLong = updateDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("Util", "Time Conversion to Long error - check the format");
			}

	    }
	    return convertedTimeInLong;
	}
}
