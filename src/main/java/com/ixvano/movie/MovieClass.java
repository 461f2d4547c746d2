/*
 * Holds one movie from the details section of the listing, filled in by MovieParser. The list
 * fields start as empty vectors so the parser can add to them at once. The string fields stay null
 * until their element's text arrives.
 */
package com.ixvano.movie;

import java.util.Vector;

public class MovieClass {

	// Details of one <movie> element from the movie listing
	
	public Vector<String> showTimes;
	/**
	 * getParsedData replaces this with the matching schedule entry's vector. That vector holds one
	 * vector of times for each entry in days, in the same order.
	 */
	public Vector<Object> showTimesDays;
	public String movieId;
	public String title;
	public String rating;
	public String advisory;
	public Vector<String> photosLow;
	public Vector<String> photosHi;
	public Vector<String> genres;
	public Vector<String> actors;
	public Vector<String> directors;
	public Vector<String> producers;
	public Vector<String> writers;
	public String stars;
	public String runtime;
	public String synopsis;
	public String distributor;
	public String website;
	public Vector<String> days;
	
	public MovieClass() {
		photosLow = new Vector<String>();
		photosHi = new Vector<String>();
		genres = new Vector<String>();
		actors = new Vector<String>();
		directors = new Vector<String>();
		producers = new Vector<String>();
		writers = new Vector<String>();
		days = new Vector<String>();
		this.showTimes = new Vector<String>();
		this.showTimesDays = new Vector<Object>();
	}
	
	
}
