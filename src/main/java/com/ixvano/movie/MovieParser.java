/*
 * Builds a Movies object from a SAX parse of an XML listing that has a theatre schedule section
 * and a movie details section. startElement and endElement set and clear one flag per element
 * name. characters writes each text chunk into the current MovieTheatre or MovieClass according to
 * those flags, and a closing movie element files the current object into the theatre's schedule or
 * into the movie list. After parsing, getParsedData copies each schedule entry's days and times
 * onto the movie with the same title. startDocument must run first, because it creates every
 * container the other callbacks write to.
 */
package com.ixvano.movie;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MovieParser extends DefaultHandler {
	
	/**
	 * movies, movie and theatre are created by startDocument. They are published when movies or
	 * radius closes, and again by getParsedData.
	 */
	public Movies movies;
	public Vector<MovieClass> movie;
	public TheatreClass theatre;
	/**
	 * Each flag is true between its element's start and end tag. The outer flags in_theatre,
	 * in_movies and in_schedule pick which object the text goes into, and the inner ones pick the
	 * field.
	 */
	private boolean in_theatre = false;
	private boolean in_theatre_name = false;
	private boolean in_house_id = false;
	private boolean in_movie_id = false;
	private boolean in_movie_name = false;
	private boolean in_movie_rating = false;
	private boolean in_showtime = false;
	private boolean in_showtime_day = false;
	private boolean in_movie = false;
	private boolean in_schedule = false;
	
	private boolean in_movies = false;
	private boolean in_title = false;
	private boolean in_photo = false;
	private boolean in_photo_low = false;
	private boolean in_photo_high = false;
	private boolean in_rating = false;
	private boolean in_advisory = false;
	private boolean in_genre = false;
	private boolean in_actor = false;
	private boolean in_director = false;
	private boolean in_producer = false;
	private boolean in_writer = false;
	private boolean in_synopsis = false;
	private boolean in_star_rating = false;
	private boolean in_runtime = false;
	private boolean in_distributor = false;
	private boolean in_website = false;
	private int count = 0;
	// Set after a text chunk and cleared at every tag, so the next chunk of the same text is
	// joined to it.
	private boolean in_text = false;
	
	/**
	 * The movie being built. It is null after each closing movie tag in the details section, and
	 * the next text chunk inside movies creates a new one.
	 */
	private MovieClass movieClass;
	/**
	 * The schedule entry being built. It is null after each closing movie tag inside schedule, and
	 * the next movie_id, movie_name, movie_rating or showtime text creates a new one.
	 */
	MovieTheatre movieTheatre;
	
	/**
	 * Call only after parsing completes. Every parsed movie needs a non-null title, since equals
	 * is called on it. A movie matches a schedule entry only on an exact title, and when several
	 * entries match, the last one wins. The vectors are assigned by reference, so the movie and
	 * the schedule entry share them.
	 */
	public Movies getParsedData() {
		
		// Copy the show days and times of the theatre schedule onto the matching movies
		for (int i = 0; i < movie.size(); i++) {
			
			MovieClass movieTemp = movie.elementAt(i);
			
			for (int j = 0; j < theatre.movies.size(); j++) {
				
				MovieTheatre movieTheatreTemp = theatre.movies.elementAt(j);
				
				if (movieTemp.title.equals(movieTheatreTemp.movieName)) {
					
					movie.elementAt(i).days = movieTheatreTemp.daysForShowTimes;
					movie.elementAt(i).showTimesDays = movieTheatreTemp.showTimesDays;
					
				}
				
			}
			
		}
		
		movies.theatre = theatre;
		movies.movie = movie;
		return this.movies;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Fresh containers for each document mean a reused handler carries nothing over from an
		// earlier parse. The initial movieTheatre and movieClass receive the first entry of each
		// section.
		movies = new Movies();
		movie = new Vector<MovieClass>();
		theatre = new TheatreClass();
		movieTheatre = new MovieTheatre();
		movieClass = new MovieClass();
		
	}

	@Override
	public void endDocument() throws SAXException {
	
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		
		in_text = false;
		
		if (localName.equals("theaters")) {
			
			in_theatre = true;
			
		}
		
		// The flag is set wherever a name element appears, but characters reads it only while
		// inside theaters.
		if (localName.equals("name")) {
			
			in_theatre_name = true;
			
		}
		
		if (localName.equals("house_id")) {
			
			in_house_id = true;
			
		}
		
		
		// Both sections use movie. endElement checks in_schedule and in_movies to decide where the
		// finished object goes.
		if (localName.equals("movie")) {
			
			in_movie = true;
			
		}
		
		if (localName.equals("movie_id")) {
			
			in_movie_id = true;
			
		}
		
		if (localName.equals("movie_name")) {
			
			in_movie_name = true;
			
		}
		
		if (localName.equals("movie_rating")) {
			
			in_movie_rating = true;
			
		}
		
		if (localName.equals("showtime")) {
			
			in_showtime = true;
			
		}
		
		if (localName.equals("showtimes")) {
			
			in_showtime_day = true;
			
			// The first attribute of <showtimes> holds the day
			// The day is read from the first attribute, whatever its name. movieTheatre and its
			// movieName are dereferenced below, so movie_name must come before the first
			// <showtimes>.
			String attrName = atts.getLocalName(0);
			
			String value = atts.getValue(attrName);
			
			System.out.println("Name: " + movieTheatre.movieName);
			
			if (movieTheatre.movieName.equals("Mother's Story, A")) {
				
				System.out.println("Stop");
				
			}
			
			// The day is appended at the start tag and its times vector at the end tag. This keeps
			// daysForShowTimes and showTimesDays index-aligned.
			movieTheatre.daysForShowTimes.add(value);
			
			
		}
		
		if (localName.equals("schedule")) {
			
			in_schedule = true;
			
		}
		
		if (localName.equals("movies")) {
			
			in_movies = true;
			
		}
		
		if (localName.equals("title")) {
			
			in_title = true;
			
		}
		
		// photos and hiphotos choose the target list. The photo children inside them carry the
		// values.
		if (localName.equals("photos")) {
			
			in_photo_low = true;
			
		}
		
		if (localName.equals("hiphotos")) {
			
			in_photo_high = true;
			
		}
		
		if (localName.equals("photo")) {
			
			in_photo = true;
			
		}
		
		if (localName.equals("rating")) {
			
			in_rating = true;
			
		}
		
		if (localName.equals("advisory")) {
			
			in_advisory = true;
			
		}
		
		if (localName.equals("genre")) {
			
			in_genre = true;
			
		}
		
		if (localName.equals("actor")) {
			
			in_actor = true;
			
		}
		
		if (localName.equals("director")) {
			
			in_director = true;
			
		}
		
		if (localName.equals("producer")) {
			
			in_producer = true;
			
		}
		
		if (localName.equals("writer")) {
			
			in_writer = true;
			
		}
		
		if (localName.equals("synopsis")) {
			
			in_synopsis = true;
			
		}
		
		if (localName.equals("stars")) {
			
			in_star_rating = true;
			
		}
		
		if (localName.equals("runtime")) {
			
			in_runtime = true;
			
		}
		
		if (localName.equals("distributor")) {
			
			in_distributor = true;
			
		}
		
		if (localName.equals("website")) {
			
			in_website = true;
			
		}
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
	
			// Text after any closing tag starts a new value instead of extending the last one.
			in_text = false;
			
			if (localName.equals("theaters")) {
				
				in_theatre = false;
				
			}
			
			
			if (localName.equals("name")) {
				
				in_theatre_name = false;
				
			}
			
			if (localName.equals("house_id")) {
				
				in_house_id = false;
				
			}
			
			
			if (localName.equals("movie")) {
				
				in_movie = false;
				
				
				// Inside schedule, the finished entry is appended to theatre.movies and the
				// reference is dropped, so the next entry's text builds a new MovieTheatre.
				if (in_schedule) {
					
					theatre.movies.add(movieTheatre);
					movieTheatre = null;
				}
				
				if (in_movies) {
					
					movie.add(movieClass);
					movieClass = null;
					
				}
				
			}
			
			if (localName.equals("movie_id")) {
				
				in_movie_id = false;
				
			}
			
			if (localName.equals("movie_name")) {
				
				in_movie_name = false;
				
			}
			
			if (localName.equals("movie_rating")) {
				
				in_movie_rating = false;
				
			}
			
			if (localName.equals("showtime")) {
				
				in_showtime = false;
				
			}
			
			if (localName.equals("showtimes")) {
				
				in_showtime_day = false;
				
				// Example: a showtimes element with day X holding showtimes 7:00 and 9:30 leaves
				// daysForShowTimes ["X"] and showTimesDays [["7:00","9:30"]]. showTime is then
				// null, so the next day's first time creates a new vector. A later day with no
				// showtime adds null.
				Vector<String> temp = movieTheatre.showTime;
				movieTheatre.showTimesDays.add(temp);
				
				movieTheatre.showTime = null;
				
			}
			
			// Closing either radius or movies ends the details section and publishes the current
			// results.
			if (localName.equals("radius")) {
				
				in_movies = false;
				movies.theatre = theatre;
				movies.movie = movie;
			}
			
			if (localName.equals("movies")) {
				
				in_movies = false;
				movies.theatre = theatre;
				movies.movie = movie;
			}
			
			if (localName.equals("title")) {
				
				in_title = false;
				
			}
			
			
			if (localName.equals("photos")) {
				
				in_photo_low = false;
				
			}
			
			if (localName.equals("hiphotos")) {
				
				in_photo_high = false;
				
			}
			
			if (localName.equals("photo")) {
				
				in_photo = false;
				
			}
			
			if (localName.equals("rating")) {
				
				in_rating = false;
				
			}
			
			if (localName.equals("advisory")) {
				
				in_advisory = false;
				
			}
			
			if (localName.equals("genre")) {
				
				in_genre = false;
				
			}
			
			if (localName.equals("actor")) {
				
				in_actor  = false;
				
			}
			
			if (localName.equals("director")) {
				
				in_director = false;
				
			}
			
			if (localName.equals("producer")) {
				
				in_producer = false;
				
			}
			
			if (localName.equals("writer")) {
				
				in_writer = false;
				
			}
			
			if (localName.equals("synopsis")) {
				
				in_synopsis = false;				
				
			}
			
			if (localName.equals("stars")) {
				
				in_star_rating = false;
				
			}
			
			if (localName.equals("runtime")) {
				
				in_runtime = false;
				
			}
			
			if (localName.equals("distributor")) {
				
				in_distributor = false;
				
			}
			
			if (localName.equals("website")) {
				
				in_website = false;
				
			}
			
			
			if (localName.equals("schedule")) {
				
				in_schedule = false;
				
			}
	}	
	
	@Override
	public void characters(char[] ch, int start, int length) {
	
		
		
		// SAX may split one element's text across several calls; join and add put the chunks
		// back together.
		String text = new String(ch, start, length);
		
		// Schedule text. in_theatre is set by the theaters element.
		if (in_theatre) {
			
			
			if (in_theatre_name) {
				
				theatre.theatreName = join(theatre.theatreName, text);
				
			}
			
			if (in_house_id)  {
				
				theatre.houseId = join(theatre.houseId, text);
				
			}
			
			// The entry is created here on demand because endElement nulls it after each closing
			// movie tag.
			if (in_movie_id) {
				
				if (movieTheatre == null) {
					
					movieTheatre = new MovieTheatre();
					
				}
				
				movieTheatre.movieId = join(movieTheatre.movieId, text);
			}
			
			
			
			if (in_movie_name) {
				
					
				if (movieTheatre == null) {
					
					movieTheatre = new MovieTheatre();
					
				}
					
				// movie_name, title and synopsis always append while inside their element, without
				// join's in_text check. A name split into chunks "Ab" and "c" is stored as "Abc".
				String temp2 = movieTheatre.movieName;
				
				if (temp2 == null) {
					
					temp2 = text;
					
				}
				else {
					
					temp2 = temp2 + text;
					
				}
				
				movieTheatre.movieName = temp2;
					
				
				
				
			}
			

			if (in_movie_rating) {
				
					
				if (movieTheatre == null) {
					
					movieTheatre = new MovieTheatre();
					
				}
					
				movieTheatre.movieRating = join(movieTheatre.movieRating, text);
			}
			
			if (in_showtime) {
				
					
				if (movieTheatre == null) {
					
					movieTheatre = new MovieTheatre();
					
				}
				
				if (movieTheatre.showTime  == null) {
					
					movieTheatre.showTime = new Vector<String>();
					
				}
				
				// Each showtime adds an entry to the current day's vector, which endElement moves
				// into showTimesDays when showtimes closes.
				add(movieTheatre.showTime, text);
			}
			
			
			if (in_showtime_day) {
				
				
				
			}
			
			
		}
		
		// Movie details text. in_movies is set by movies and cleared by the closing movies or
		// radius tag.
		if (in_movies) {
			
			
			if (in_movie_id) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.movieId = join(movieClass.movieId, text);
				
			}
			
			if (in_title) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				String temp2 = movieClass.title;
				
				if (temp2 == null) {
					
					temp2 = text;
					
				}
				else {
					
					temp2 = temp2 + text;
					
				}
				
				movieClass.title = temp2;
				
			}
			
			// A movie is created here for any text inside movies, so the photo branches below
			// always have an object to write to.
			if (movieClass == null) {
				
				movieClass = new MovieClass();
				
			}
			
			// Only text inside a <photo> is a photo, not the whitespace between them.
			if (in_photo_low && in_photo) {
				
				add(movieClass.photosLow, text);
				
			}
			
			if (in_photo_high && in_photo) {
				
				add(movieClass.photosHi, text);
				
			}
			
			if (in_rating) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.rating = join(movieClass.rating, text);
				
			}
			
			if (in_advisory) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.advisory = join(movieClass.advisory, text);
				
			}
			
			if (in_genre) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				add(movieClass.genres, text);
				
			}
			
			if (in_actor) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				add(movieClass.actors, text);
				
			}
			
			if (in_director) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				add(movieClass.directors, text);
				
			}
			
			if (in_producer) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				add(movieClass.producers, text);
				
			}
			
			if (in_writer) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				add(movieClass.writers, text);
				
			}
			
			if (in_synopsis) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				String temp2 = movieClass.synopsis;
				
				if (temp2 == null) {
					
					temp2 = text;
					
				}
				else {
					
					temp2 = temp2 + text;
					
				}
				
				movieClass.synopsis = temp2;
				
			}
			
			
			if (in_star_rating) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.stars = join(movieClass.stars, text);
				
			}
			
			
			if (in_runtime) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.runtime = join(movieClass.runtime, text);
				
			}
			
			
			if (in_distributor) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.distributor = join(movieClass.distributor, text);
				
			}
			
			
			if (in_website) {
				
				if (movieClass == null) {
					
					movieClass = new MovieClass();
					
				}
				
				movieClass.website = join(movieClass.website, text);
				
			}
			
		
	}

		// Set after every chunk, even one outside a tracked element. A chunk that arrives before
		// the next tag then extends the value instead of replacing it.
		in_text = true;
	}

	/**
	 * Example: with value "Ab" and text "c", the result is "Abc" when in_text is true. Right after
	 * a tag the result is "c", replacing "Ab".
	 */
	private String join(String value, String text) {
		return in_text && value != null ? value + text : text;
	}

	/**
	 * Example: chunks "7:" and "30" arriving back to back make one entry "7:30". After a tag, the
	 * next chunk starts a new entry.
	 */
	private void add(Vector<String> list, String text) {
		if (in_text && !list.isEmpty())
			list.set(list.size() - 1, list.lastElement() + text);
		else
			list.add(text);
	}
}
