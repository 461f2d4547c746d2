/*
 * One shared instance with a favourites map keyed by id and an id list, both null until assigned.
 */
package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteManager {
	
	private static final FavoriteManager favoriteManager = new FavoriteManager();
	public HashMap<Integer, HashMap<String, Object>> mFavorites;
	public ArrayList<Integer> mFavoriteIDList;
	public static synchronized FavoriteManager getInstance()
	{
		return favoriteManager;
	}

	
	
}// Class bracket
