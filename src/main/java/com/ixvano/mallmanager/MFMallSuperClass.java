/*
 * Shared base for managers that keep records as maps keyed by integer ID. setHashMap installs the
 * record map and ID list, the typed getters read one field and fall back to a default on any
 * exception, and the comparators sort ID lists by a stored date or by the name of a linked store.
 * A record's KEY_ABLE_ID field links it to a store, whose name and id come from StoreManager.
 * setHashMap must run before the getters can return real data.
 */
package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MFMallSuperClass {
	
	public HashMap<Integer, HashMap<String, Object>> mHm;
	public ArrayList<Integer> mHmList;
	/**
	 * Field name holding the linked store ID; only the three-argument setHashMap sets it, and
	 * until then lookups use the empty key.
	 */
	public String KEY_ABLE_ID = "";
	
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	private final String KEY_WEBSITE = "website";
	
	public MFMallSuperClass(){
		
	}
	
	public void setHashMap(HashMap hm,ArrayList hmList){
		mHm = hm;
		mHmList = hmList;
	}

    public void setHashMap(HashMap hm,ArrayList hmList,String key_able_id){
        mHm = hm;
        mHmList = hmList;
        KEY_ABLE_ID = key_able_id;
    }
	
	public void sortArrayListByStores(ArrayList<Integer> IDList){
		if(IDList != null)
			Collections.sort(IDList, new storeNameComparator(KEY_ABLE_ID));
	}
	
	public void sortArrayListByNewestAddedDates(ArrayList<Integer> IDList){
		if(IDList != null){
			// Reversing the ascending comparator puts the largest updated_date_in_long first, so
			// values 100, 300, 200 sort to 300, 200, 100.
			Collections.sort(IDList, Collections.reverseOrder(new updateTimeComparator()));
		}
	}
	public void sortArrayListByExpiringSoonDates(ArrayList<Integer> IDList){
		if(IDList != null){
			// Ascending by end_date_in_long, soonest first; a record without the field counts as
			// 0.
			Collections.sort(IDList, new endTimeComparator());
		}
	}
	
	public String getString(Integer jobID,String key){
		String value="";
		try{
			// A missing record or map throws NullPointerException and a non-String value throws
			// ClassCastException, both caught to give ""; a record lacking the key gives null,
			// since casting null does not throw.
			value = (String)mHm.get(jobID).get(key);
		}catch(Exception e){}
		return value;
	}
	public Integer getInt(Integer jobID,String key){
		Integer value=0;
		try{
			// As in getString, a missing record or a wrong type gives 0, but a record without the
			// key gives null.
			value = (Integer)mHm.get(jobID).get(key);
		}catch(Exception e){}
		return value;
	}
	
	public int[] getIntArray(Integer storeID,String key){
		int[] value=new int[0];
		try{
			value = (int[])mHm.get(storeID).get(key);
		}catch(Exception e){}
		return value;
	}
	public Boolean getBoolean(Integer storeID,String key){
		boolean value=false;
		try{
			value = (Boolean)mHm.get(storeID).get(key);
		}catch(Exception e){}
		return value;
	}
	
	public long getLong(Integer storeID,String key){
		long value=0;
		try{
			// Unboxing a missing value throws here, so an absent field reads as 0 rather than
			// null.
			value = (Long)mHm.get(storeID).get(key);
		}catch(Exception e){}
		return value;
	}
	
	public class updateTimeComparator implements Comparator<Integer>{

		@Override
		public int compare(Integer lhs, Integer rhs) {
			if(getLong(lhs,"updated_date_in_long") > getLong(rhs,"updated_date_in_long")){
				return 1;
			}else if(getLong(lhs,"updated_date_in_long") == getLong(rhs,"updated_date_in_long")){
				return 0;
			}
			return -1;
		}
		
	}
	
	public class endTimeComparator implements Comparator<Integer>{

		@Override
		public int compare(Integer lhs, Integer rhs) {
			if(getLong(lhs,"end_date_in_long") > getLong(rhs,"end_date_in_long")){
				return 1;
			}else if(getLong(lhs,"end_date_in_long") == getLong(rhs,"end_date_in_long")){
				return 0;
			}
			return -1;
		}
		
	}
	
	public class startTimeComparator implements Comparator<Integer>{
		
		@Override
		public int compare(Integer lhs, Integer rhs) {
			if(getLong(lhs,"start_date_in_long") > getLong(rhs,"start_date_in_long")){
				return 1;
			}else if(getLong(lhs,"start_date_in_long") == getLong(rhs,"start_date_in_long")){
				return 0;
			}
			return -1;
		}
		
	}
	
	public class storeNameComparator implements Comparator<Integer>{

        private String KEY_ABLE_ID, KEY_ALT_URL;

        public storeNameComparator(String keyAbleID){
            KEY_ABLE_ID = keyAbleID;
        }

		@Override
		public int compare(Integer lhs, Integer rhs) {
			// Each ID is mapped to its linked store ID and then to that store's name, and the
			// names are compared lowercased, so "apple" sorts before "Banana".
			int tempAbleIdL = getInt(lhs,KEY_ABLE_ID);
			int tempAbleIdR = getInt(rhs,KEY_ABLE_ID);
			String tempL = StoreManager.getInstance().getString(tempAbleIdL,"name");
			String tempR = StoreManager.getInstance().getString(tempAbleIdR,"name");
			return tempL.toLowerCase().compareTo(tempR.toLowerCase());
		}
		
	}

    public boolean isWebsiteAvailable(int PID) {
        try{
            if(PID != 0){
                String altString = getString(PID,KEY_ALT_URL);
                String websiteString = getString(PID,KEY_WEBSITE);
                String slugString = getString(PID,KEY_SLUG);
                // A slug only needs to be non-null and not the text "null", so an empty slug still
                // counts as a website.
                if((altString == null || altString.equals("") || altString.equals("null")) &&
                        (websiteString == null || websiteString.equals("") || websiteString.equals("null")) &&
                        (slugString == null || slugString.equals("null"))){
                    return false;
                }else{
                    return true;
                }
            }else{
                return false;
            }
        }catch(Exception e){}
        return false;
    }

    public String getWebsite(int PID,String MALL_WEBSITE,String PROMOTIONS_DETAIL) {
        String returnedString = "http://";
        try{
            if(PID != 0){
                String altString = getString(PID,KEY_ALT_URL);
                String websiteString = getString(PID,KEY_WEBSITE);
                String slugString = getString(PID,KEY_SLUG);
                if(altString != null && !altString.equals("") && !altString.equals("null")){
                    if(!altString.contains("http://") && !altString.contains("https://"))
                        altString = "http://" + altString;
                    returnedString = altString;
                }else if(websiteString != null && !websiteString.equals("") && !websiteString.equals("null")){
                    if(!websiteString.contains("http://") && !websiteString.contains("https://"))
                        websiteString = "http://" + websiteString;
                    returnedString = websiteString;
                }else if(slugString != null && !slugString.equals("null")){
                    // The slug path is built by plain concatenation with no separator added, so
                    // the two prefix arguments must carry any slashes.
                    returnedString = MALL_WEBSITE + PROMOTIONS_DETAIL + slugString;
                }
            }
            return returnedString;
        }catch(Exception e){}
        return "http://";
    }

    public String getStoreName(int promoID){
        String storeName = "";
        try {
            // Reads the record's KEY_ABLE_ID link and asks StoreManager for that store's name; any
            // failure leaves "".
            int albeID = getInt(promoID,KEY_ABLE_ID);
            storeName = StoreManager.getInstance().getString(albeID, "name");
        }catch (Exception e){}
        return storeName;
    }
    public int getStoreId(int promoID){
        try {
            int albeID = getInt(promoID, KEY_ABLE_ID);
            return StoreManager.getInstance().getInt(albeID, "id");
        }catch (Exception e){}
        return 0;
    }

}
