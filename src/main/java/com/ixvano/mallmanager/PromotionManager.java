/*
 * Keeps one shared set of mall promotions parsed from a JSON array. parseJSON rebuilds a map from
 * promotion id to a map of that promotion's fields, plus two id lists split by whether the
 * promotion belongs to a store or to the property. It hands the map and the main id list to the
 * superclass, with promotionable_id as the key name. getPromoWebsite later reads a promotion's
 * alt_url and slug back through the superclass's getString and builds a link from them. Each parse
 * assigns new collections, so callers holding earlier references keep the old data.
 */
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

public class PromotionManager extends MFMallSuperClass implements MFMallInterface
{
	/**
	 * Created eagerly; the private constructor means getInstance always returns this one object.
	 */
	private static final PromotionManager promotionManager = new PromotionManager();
	/**
	 * Keyed by each promotion's id, so a later promotion with the same id replaces an earlier one,
	 * and promotions without an id all share key 0.
	 */
	public HashMap<Integer, HashMap<String, Object>> mPromotions;
	/**
	 * parseJSON never adds to this list itself; it only passes it to setHashMap and
	 * Util.sortHashMap.
	 */
	public ArrayList<Integer> mPromotionIDList;
	/**
	 * Holds ids whose promotionable_type equals PROMOTION_TYPE_STORE exactly; a type matching
	 * neither constant lands in neither this list nor mPromotionIDListForMall.
	 */
	public ArrayList<Integer> mPromotionIDListForStores;
	public ArrayList<Integer> mPromotionIDListForMall;
	public final String KEY_ABLE_ID = "promotionable_id";
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	/**
	 * DateFormat.parse(String) reads only the leading year-month-day text and ignores anything
	 * after it, interpreting the date in the default time zone.
	 */
	private SimpleDateFormat promoDateFormatter = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
	
	private String PROMOTION_TYPE_STORE = "Store";
	private String PROMOTION_TYPE_MALL = "Property";
	
	public static synchronized PromotionManager getInstance()
	{
		return promotionManager;
	}
	
	public String getPromoWebsite(int promoID, String mallWebsitePreset) {
		
		String preset = "http://";
		String slug = "/promotions/";
		
		String website = "";
		
		try
		{
			// generate website URL
			if (promoID != 0) {
				
				website = getString(promoID, KEY_ALT_URL);
				String slugStr = getString(promoID, KEY_SLUG);
				
				// Both the empty string and the literal text null count as an unset alt_url.
				if (website != null && !website.equals("") && !website.equals("null"))
				{
					// contains, not startsWith, so a scheme anywhere in the value counts as
					// present, and such a value falls through to be returned unchanged.
					if (!website.contains(preset) && !website.contains("https://"))
					{
						preset = "http://";
						return preset + website;
					}
				}
				else if (slugStr != null && !slugStr.equals("null"))
				{
					preset = mallWebsitePreset;
					website = preset + slug + slugStr;
				}	
				else
					website = preset;
			}
			else
				website = preset;
		}
		catch (Exception e)
		{
			// Any exception, including one raised inside getString, ends here with the bare
			// scheme.
			website = preset;
		}
		
		return website;
	}
	
	private PromotionManager()
	{
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		// The collections are created and handed to the superclass before they are filled, so the
		// superclass receives the same objects that the loop populates.
		mPromotions = new HashMap<Integer, HashMap<String, Object>>();
		mPromotionIDList = new ArrayList<Integer>();
		mPromotionIDListForStores = new ArrayList<Integer>();
		mPromotionIDListForMall = new ArrayList<Integer>();
		
		super.setHashMap(mPromotions, mPromotionIDList, KEY_ABLE_ID);
		
		try
		{
			JSONArray promotionArray = new JSONArray(JSONstring);
			for (int i=0; i<promotionArray.length(); i++)
			{
				JSONObject promotion = promotionArray.optJSONObject(i);
				HashMap<String, Object> promotionDetail = new HashMap<String, Object>();
				
				promotionDetail.put("id", promotion.optInt("id", 0));
				promotionDetail.put("name", promotion.optString("name",""));
				promotionDetail.put("description", promotion.optString("description",""));
				promotionDetail.put("rich_description", promotion.optString("rich_description",""));
				promotionDetail.put("promotionable_id", promotion.optInt("promotionable_id",0));
				promotionDetail.put("promotionable_type", promotion.optString("promotionable_type",""));
				promotionDetail.put("start_date", promotion.optString("start_date",""));
				promotionDetail.put("end_date", promotion.optString("end_date",""));
				
				// All three parses share one try block, so a failure stops at that point. A bad
				// start_date stores none of the *_in_long keys, and a bad end_date stores only
				// start_date_in_long, so readers must allow these keys to be missing.
				try {
					
					promotionDetail.put("start_date_in_long", promoDateFormatter.parse(promotion.optString("start_date","")).getTime());
					promotionDetail.put("end_date_in_long", promoDateFormatter.parse(promotion.optString("end_date","")).getTime());
					promotionDetail.put("updated_date_in_long", promoDateFormatter.parse(promotion.optString("updated_at","")).getTime());
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				promotionDetail.put("show_on_web_date", promotion.optString("show_on_web_date",""));
				promotionDetail.put("created_at", promotion.optString("created_at",""));
				promotionDetail.put("updated_at", promotion.optString("updated_at",""));
				promotionDetail.put("promo_image_url", promotion.optString("promo_image_url",""));
				promotionDetail.put("promo_image_updated_at", promotion.optString("promo_image_updated_at",""));
				promotionDetail.put("slug", promotion.optString("slug",""));
				promotionDetail.put("name_2", promotion.optString("name_2",""));
				promotionDetail.put("description_2", promotion.optString("description_2",""));
				promotionDetail.put("alt_url", promotion.optString("alt_url",""));
				
				mPromotions.put(promotion.optInt("id",0), promotionDetail);
				
				// adding promotion id to its corresponding promotionIDList according to its promotionable type
				String promotionableType = promotion.optString("promotionable_type", "");
				if (promotionableType.equals(PROMOTION_TYPE_STORE)) 
					mPromotionIDListForStores.add(promotion.optInt("id", 0));
				else if (promotionableType.equals(PROMOTION_TYPE_MALL))
					mPromotionIDListForMall.add(promotion.optInt("id", 0));

			}
		}
		catch (JSONException e)
		{
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}		
		
		// This also runs after a JSONException, so any entries added before the failure are still
		// sorted together with the id list.
		Util.sortHashMap(mPromotions, mPromotionIDList);
	}
}
