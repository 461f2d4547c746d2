/*
 * The result of MovieParser: the parsed theatre schedule and the list of movies.
 */
package com.ixvano.movie;

import java.util.Vector;

public class Movies {
	
	public TheatreClass theatre;
	public Vector<MovieClass> movie;
	
	
}
