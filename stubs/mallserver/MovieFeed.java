/*
 * Stand-in for the movie schedule feed (http://redirect.example/?query=theater&house_id=...
 * &schedule=yes&movies=yes&showdate=...&enddate=...&stars=yes), served by MallServer. From its own
 * data of theatres and movies (stubs/mallserver/data/movies.json: each theatre's schedule gives a
 * movie's showtimes, on every day or on the weekdays listed) it answers the schedule of the
 * house_id for each day from showdate to enddate (M/D/YYYY), then the details of the movies shown,
 * in the XML that com.ixvano.movie.MovieParser reads. An unknown house_id gets an empty listing.
 */
package mallserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MovieFeed {

	private MovieFeed() {
	}

	/** The feed for the request's parameters, or null when they are missing or bad. */
	static String schedule(Map<String, String> query, String host) throws Exception {
		String houseId = query.get("house_id");
		SimpleDateFormat dayFormat = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
		dayFormat.setLenient(false);
		Calendar day = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		try {
			day.setTime(dayFormat.parse(query.get("showdate")));
			end.setTime(dayFormat.parse(query.get("enddate")));
		} catch (Exception e) {
			return null;
		}
		if (houseId == null)
			return null;
		List<String> days = new ArrayList<String>();
		List<String> weekdays = new ArrayList<String>();
		for (; !day.after(end) && days.size() < 31; day.add(Calendar.DATE, 1)) {
			days.add(dayFormat.format(day.getTime()));
			weekdays.add(new SimpleDateFormat("EEE", Locale.ENGLISH).format(day.getTime()));
		}

		JsonObject data = MallServer.readJson("movies.json");
		Map<String, JsonObject> movies = new LinkedHashMap<String, JsonObject>();
		for (JsonElement movie : data.getAsJsonArray("movies"))
			movies.put(movie.getAsJsonObject().get("movie_id").getAsString(), movie.getAsJsonObject());

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<theaters>\n");
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonElement t : data.getAsJsonArray("theatres")) {
			JsonObject theatre = t.getAsJsonObject();
			if (!theatre.get("house_id").getAsString().equals(houseId))
				continue;
			xml.append("<theater>\n");
			element(xml, "house_id", houseId);
			element(xml, "name", theatre.get("name").getAsString());
			xml.append("<schedule>\n");
			for (JsonElement s : theatre.getAsJsonArray("schedule")) {
				JsonObject entry = s.getAsJsonObject();
				JsonObject movie = movies.get(entry.get("movie_id").getAsString());
				StringBuilder showtimes = new StringBuilder();
				for (int i = 0; i < days.size(); i++) {
					if (entry.has("days") && !entry.getAsJsonArray("days").contains(new JsonPrimitive(weekdays.get(i))))
						continue;
					showtimes.append("<showtimes date=\"").append(days.get(i)).append("\">\n");
					for (JsonElement time : entry.getAsJsonArray("times"))
						element(showtimes, "showtime", time.getAsString());
					showtimes.append("</showtimes>\n");
				}
				if (movie == null || showtimes.length() == 0)
					continue;
				shown.add(movie);
				// movie_name comes before the showtimes, as the parser needs.
				xml.append("<movie>\n");
				element(xml, "movie_id", movie.get("movie_id").getAsString());
				element(xml, "movie_name", movie.get("title").getAsString());
				element(xml, "movie_rating", movie.get("rating").getAsString());
				xml.append(showtimes).append("</movie>\n");
			}
			xml.append("</schedule>\n</theater>\n");
		}
		xml.append("</theaters>\n<movies>\n");
		for (JsonObject movie : shown) {
			xml.append("<movie>\n");
			for (String field : new String[] { "movie_id", "title", "rating", "advisory" })
				element(xml, field, movie.get(field).getAsString());
			xml.append("<photos>\n<photo>http://").append(host).append(escape(movie.get("photo").getAsString())).append("</photo>\n</photos>\n");
			xml.append("<hiphotos>\n<photo>http://").append(host).append(escape(movie.get("hiphoto").getAsString())).append("</photo>\n</hiphotos>\n");
			for (String list : new String[] { "genre", "actor", "director", "producer", "writer" }) {
				for (JsonElement item : movie.getAsJsonArray(list + "s"))
					element(xml, list, item.getAsString());
			}
			for (String field : new String[] { "synopsis", "stars", "runtime", "distributor", "website" })
				element(xml, field, movie.get(field).getAsString());
			xml.append("</movie>\n");
		}
		return xml.append("</movies>\n</response>\n").toString();
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
