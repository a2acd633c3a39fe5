/*
 * Every request goes through call, which opens a connection, posts the form if one is given and
 * reads the body as UTF-8. fill, set and list then map JSON onto value objects by reflection,
 * matching keys to declared field names. The instance methods each wrap one endpoint, and most of
 * them turn any failure into null or an empty list instead of throwing. The vote calls append the
 * session token from WFAccountProxy.
 */
package com.dorvovio.wisefans.sfv.model.task;

import android.content.Context;

import com.dorvovio.wisefans.sfv.common.WebServiceConfig;
import com.dorvovio.wisefans.sfv.match.model.Match;
import com.dorvovio.wisefans.sfv.media.MediaItem;
import com.dorvovio.wisefans.sfv.model.WFAccountProxy;
import com.dorvovio.wisefans.sfv.model.vo.Candidate;
import com.dorvovio.wisefans.sfv.model.vo.Cast;
import com.dorvovio.wisefans.sfv.model.vo.FansCheering;
import com.dorvovio.wisefans.sfv.model.vo.MoreAppVO;
import com.dorvovio.wisefans.sfv.model.vo.News;
import com.dorvovio.wisefans.sfv.model.vo.NewsCategory;
import com.dorvovio.wisefans.sfv.model.vo.PlayerVO;
import com.dorvovio.wisefans.sfv.util.FileCache;
import com.dorvovio.wisefans.sfv.util.Utils;
import com.dorvovio.wisefans.sfv.votes.model.Event;
import com.dorvovio.wisefans.sfv.votes.model.VotedCandidate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The client of the club's server at WebServiceConfig.SERVER_URL (its API is written at the top of
 * the server's ClubServer). JSON fields are named as the value objects' fields.
 */
public class Transporter {
	private static Transporter instance;

	public static Transporter getInstance() {
		if (instance == null) {
			instance = new Transporter();
		}
		return instance;
	}

	/** The body of a GET (form null) or a POST; an answer other than 200 throws. */
	static String call(String path, String form) throws IOException {
		return call(path, form, false);
	}

	/** As call(path, form); with errors, an error answer (400 and above) is returned as its body. */
	public static String call(String path, String form, boolean errors) throws IOException {
		// path is appended to SERVER_URL as is, so callers must encode the query values
		// themselves, as with enc.
		HttpURLConnection con = (HttpURLConnection) new URL(WebServiceConfig.SERVER_URL + path).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		if (form != null) {
			// With setDoOutput the request is sent as a POST; the form is written as UTF-8 bytes
			// before the response code is asked for.
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int code = con.getResponseCode();
		// Only 200 passes normally; with errors set, codes of 400 and above pass too, while other
		// codes such as 201 or 304 still throw.
		if (code != HttpURLConnection.HTTP_OK && !(errors && code >= 400)) {
			con.disconnect();
			throw new IOException(path + ": " + code);
		}
		// An error answer's body is on getErrorStream, since getInputStream throws for such codes.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			body.write(b, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	private static JSONObject get(String path) throws Exception {
		return new JSONObject(call(path, null));
	}

	public static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** The votes are the logged-in user's: the server knows him by his session token. */
	private static String token() throws IOException {
		return "&token=" + enc(WFAccountProxy.getInstance().getWFAccessToken());
	}

	/** An object of class c whose fields take the values of the same names in j. */
	public static <T> T fill(Class<T> c, JSONObject j) throws Exception {
		// c needs a no-argument constructor reachable by newInstance; JSON keys with no matching
		// field are skipped by set.
		T o = c.newInstance();
		for (Iterator<String> k = j.keys(); k.hasNext();) {
			String name = k.next();
			set(o, name, j.get(name));
		}
		return o;
	}

	/**
	 * Only fields declared by the object's own class are found, not inherited ones; static fields
	 * and JSON nulls are skipped.
	 */
	static void set(Object o, String name, Object v) throws Exception {
		Field f;
		try {
			f = o.getClass().getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		if (Modifier.isStatic(f.getModifiers()) || v == JSONObject.NULL) {
			return;
		}
		f.setAccessible(true);
		Class<?> t = f.getType();
		String s = v.toString();
		// A nested object fills a new instance of the field's type, and numbers and booleans are
		// parsed from their text, so 12.5 into an int throws NumberFormatException. Fields of any
		// other type keep their values.
		if (v instanceof JSONObject) {
			f.set(o, fill(t, (JSONObject) v));
		} else if (t == int.class) {
			f.setInt(o, Integer.parseInt(s));
		} else if (t == long.class) {
			f.setLong(o, Long.parseLong(s));
		} else if (t == boolean.class) {
			f.setBoolean(o, Boolean.parseBoolean(s));
		} else if (t == String.class) {
			f.set(o, s);
		}
	}

	/**
	 * Every element must be an object; one that is not makes getJSONObject throw and fails the
	 * whole list.
	 */
	public static <T> ArrayList<T> list(Class<T> c, JSONArray a) throws Exception {
		ArrayList<T> l = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) {
			l.add(fill(c, a.getJSONObject(i)));
		}
		return l;
	}

	/** The home tiles, also saved as the "home_data" cache that the home grid reads first. */
	public List<Object> getHomeData() throws Exception {
		// The cache is written only after parsing succeeds, so an answer that does not parse never
		// replaces the last home_data.
		String json = call("/home?lang=" + Utils.getLanguageforRequest(), null);
		List<Object> objects = parseHomeJson(json);
		FileCache.writeFile("home_data", json);
		return objects;
	}

	public List<Object> parseHomeJson(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		// keys and types are parallel arrays: key i is parsed as types[i], so the result holds all
		// news first, then casts, players, matches, media and cheering, each section optional.
		String[] keys = { "news", "cast", "player", "match", "media", "cheering" };
		Class<?>[] types = { News.class, Cast.class, PlayerVO.class, Match.class, MediaItem.class, FansCheering.class };
		List<Object> objects = new ArrayList<Object>();
		for (int i = 0; i < keys.length; i++) {
			if (o.has(keys[i])) {
				objects.addAll(list(types[i], o.getJSONArray(keys[i])));
			}
		}
		return objects;
	}

	/** The whole player catalogue, inactive players too; null when it cannot be had. */
	public Vector<PlayerVO> getPlayerCDNData() {
		try {
			// Any failure, network or JSON, returns null, so callers cannot tell the two apart.
			return new Vector<PlayerVO>(list(PlayerVO.class, get("/players?limit=1000").getJSONArray("players")));
		} catch (Exception e) {
			return null;
		}
	}

	/** A page of the news of a category, newest first; null when it cannot be had. */
	public List<News> getNewsData(Context context, int categoryId, int limit, int offset) {
		try {
			// offset and limit go straight to the server; with pages of 20, page n starts at
			// offset 20n.
			return list(News.class, get("/news?category=" + categoryId + "&lang=" + Utils.getLanguageforRequest()
					+ "&limit=" + limit + "&offset=" + offset).getJSONArray("news"));
		} catch (Exception e) {
			return null;
		}
	}

	/** The categories of the bundled news_category.json; empty when json does not parse. */
	public List<NewsCategory> getNewsCategoryCachedData(Context context, String json) {
		try {
			// json is a top-level array, unlike the server answers, which wrap their lists in an
			// object.
			return list(NewsCategory.class, new JSONArray(json));
		} catch (Exception e) {
			return new ArrayList<NewsCategory>();
		}
	}

	/** The team of a category: "players", "coaches" or "otherstaff". */
	public List<Cast> getCastData(Context context, String category) throws Exception {
		// The array returned is the one named after the category itself, for example "coaches" for
		// category coaches.
		List<Cast> casts = parseCastJson(context, call("/cast?category=" + enc(category) + "&lang="
				+ Utils.getLanguageforRequest(), null), 1, category);
		// The flag records whether the category came back non-empty; an exception before this
		// leaves it unchanged.
		WebServiceConfig.setCastDataReturn(context, casts.size() > 0);
		return casts;
	}

	/** The casts of one category in json ({"players":[..],"coaches":[..],"otherstaff":[..]}). */
	public List<Cast> parseCastJson(Context context, String json, int mode, String category) throws Exception {
		return list(Cast.class, new JSONObject(json).getJSONArray(category));
	}

	public ArrayList<Event> getEvent() {
		try {
			return list(Event.class, get("/votes/events").getJSONArray("events"));
		} catch (Exception e) {
			return null;
		}
	}

	/** The user's votes in an event; null when they cannot be had. */
	public ArrayList<VotedCandidate> getVotedListForEachEvent(String eventId) {
		try {
			// The event id is encoded here, while token() appends its own encoded parameter.
			return list(VotedCandidate.class, get("/votes/voted?eventId=" + enc(eventId) + token()).getJSONArray("votes"));
		} catch (Exception e) {
			return null;
		}
	}

	/** A page of an event's candidates, each carrying the event's id; empty on failure. */
	public List<Candidate> getCandidate4VoteEvent(Context context, int eventId, int limit, int offset) {
		try {
			return list(Candidate.class, get("/votes/candidates?eventId=" + eventId + "&limit=" + limit
					+ "&offset=" + offset).getJSONArray("candidates"));
		} catch (Exception e) {
			return new ArrayList<Candidate>();
		}
	}

	/** The new vote with its rank and counts; null when the server refused it. */
	public VotedCandidate createVote(String eventId, String candidateId, String rank) {
		try {
			// The form is posted; any exception, whether network, an error code or a missing vote
			// key, gives null.
			return fill(VotedCandidate.class, new JSONObject(call("/votes/create", "eventId=" + enc(eventId)
					+ "&candidateId=" + enc(candidateId) + "&rank=" + enc(rank) + token())).getJSONObject("vote"));
		} catch (Exception e) {
			return null;
		}
	}

	public boolean removeVote(String eventId, String candidateId) {
		try {
			// True only when the server's result field is true; any exception gives false.
			return new JSONObject(call("/votes/remove", "eventId=" + enc(eventId) + "&candidateId="
					+ enc(candidateId) + token())).getBoolean("result");
		} catch (Exception e) {
			return false;
		}
	}

	/** The results of an event by place (voteRank), every one voted; null on failure. */
	public ArrayList<VotedCandidate> getTopVotes(String eventId) {
		try {
			// Unlike the other vote calls, no token is sent.
			return list(VotedCandidate.class, get("/votes/top?eventId=" + enc(eventId)).getJSONArray("votes"));
		} catch (Exception e) {
			return null;
		}
	}

	/** The more-apps feed, also saved as the "moreapp_cache" file; null on failure. */
	public Vector<MoreAppVO> getMoreAppCDNData() {
		try {
			// As with home_data, the cache file is written only after the json parses.
			String json = call("/moreapp", null);
			Vector<MoreAppVO> apps = parseMoreappJson(json);
			FileCache.writeFile("moreapp_cache", json);
			return apps;
		} catch (Exception e) {
			return null;
		}
	}

	public Vector<MoreAppVO> parseMoreappJson(String json) throws Exception {
		return new Vector<MoreAppVO>(list(MoreAppVO.class, new JSONObject(json).getJSONArray("apps")));
	}
}
