/*
 * Holds one shared, eagerly created instance whose public movie map and ID list start as null.
 */
package com.ixvano.mallmanager;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieManager {
	
	public HashMap<Integer,HashMap<String,Object>> mMovies;
	public ArrayList<Integer> mMovieIDList;
	
	private static final MovieManager movieManager = new MovieManager();
	
	public static synchronized MovieManager getInstance() {
    	return movieManager;
    }
	
}
