/*
 * A theatre's id and name, plus its schedule entries in document order.
 */
package com.ixvano.movie;

import java.util.Vector;

public class TheatreClass {
	
	public String houseId;
	public String theatreName;
	public Vector<MovieTheatre> movies;
	
	public TheatreClass() {
		
		movies = new Vector<MovieTheatre> ();
		
	}

}
