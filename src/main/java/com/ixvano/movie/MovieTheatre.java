/*
 * showTime gathers the times of the day being parsed. At each closing showtimes tag MovieParser
 * moves it into showTimesDays, index-matched with daysForShowTimes.
 */
package com.ixvano.movie;

import java.util.Vector;

public class MovieTheatre {

	// One movie entry of a theatre schedule
	public String movieId;
	public String movieName;
	public String movieRating;
	public Vector<Object> showTimesDays;
	public Vector<String> showTime;
	public Vector<String> daysForShowTimes;
	
	public MovieTheatre() {
		
		showTimesDays = new Vector<Object>();
		showTime = new Vector<String>();
		daysForShowTimes = new Vector<String>();
	}
	

}
