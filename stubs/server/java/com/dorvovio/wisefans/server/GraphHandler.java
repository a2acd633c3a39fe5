package com.dorvovio.wisefans.server;

/*
 * Stands in for the Facebook Graph API under /graph/ (what the Facebook SDK stand-in calls), in
 * memory. Every call needs access_token (else 400 OAuthException). "me" is the fan 100001.
 *   GET <id>                    the object; posts, photos and comments carry like_count,
 *                               comment_count and user_likes (me)
 *   GET <id>/feed|posts|photos|comments|likes?offset&limit   {"data":[...],"paging":{"next":url}}
 *                               newest first, next only while more remain; likes are users
 *   POST <id>/feed|photos       message, link, name, description → {"id":..}; a photo gets the placeholder
 *   POST <id>/comments          message → {"id":..}
 *   POST|DELETE <id>/likes      → {"success":true};  DELETE <id> → the same
 * Errors: {"error":{"message","type","code"}}, 404 for an unknown id.
 * Seeded: the players with a Facebook account (players.json), three posts each with comments
 * and likes (the association's sfvasf 40 older ones too), and the fan's friend 100002 with a photo.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GraphHandler extends ClubServer.Handler {
    static final String ME = "100001";
    static GraphHandler current; // the running one, whose feeds PlayerHandler serves as posts
    final Map<String, JSONObject> objects = new HashMap<String, JSONObject>();
    final Map<String, List<String>> edges = new HashMap<String, List<String>>();
    int next = 1;
    static final long SEEDED = ClubServer.START - 30L * 86400000L;
    long clock = SEEDED; // seeded objects' times, then 0: now

    GraphHandler() {
        current = this;
        try {
            user(ME, "Fan Tester");
            user("100002", "Lea Fan");
            add("100002", "photos", "100002", "Matchday!", "photo");
            String[] texts = {"Danke für die Unterstützung gestern!", "Heute Regeneration, morgen wieder Vollgas.",
                    "Auf geht's zum Zusammenzug in Bern!"};
            for (JSONObject p : ClubServer.players()) {
                String fb = p.getString("facebook");
                if (fb.length() > 0) {
                    user(fb, p.getString("name"));
                    for (int i = 40; fb.equals("sfvasf") && i > 0; i--) { // the association's: older posts, two more pages
                        add(fb, "feed", fb, "SFV ASF Meldung " + i, "status");
                    }
                    for (int i = 0; i < texts.length; i++) {
                        String post = add(fb, "feed", fb, texts[i], i == 2 ? "photo" : "status");
                        add(post, "comments", "100002", "Hopp Schwiiz!", null);
                        add(post, "comments", ME, "Bravo!", null);
                        list(post + "/likes").add("100002");
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        clock = 0;
    }

    void user(String id, String name) throws Exception {
        objects.put(id, new JSONObject().put("id", id).put("name", name).put("username", name.toLowerCase(Locale.US).replace(' ', '.')));
    }

    List<String> list(String key) {
        if (!edges.containsKey(key)) {
            edges.put(key, new ArrayList<String>());
        }
        return edges.get(key);
    }

    /** A new post, photo or comment (type null) of author on the edge of owner. */
    String add(String owner, String edge, String author, String message, String type) throws Exception {
        String id = owner + "_" + next++;
        long time = clock > 0 ? (clock += 3600000L) : System.currentTimeMillis();
        JSONObject o = new JSONObject().put("id", id).put("message", message)
                .put("from", new JSONObject().put("id", author).put("name", objects.get(author).getString("name")))
                .put("created_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(time));
        if (type != null) {
            o.put("type", type);
            if (type.equals("photo")) {
                o.put("picture", ClubServer.img("graph/" + id)).put("link", ClubServer.page("graph/" + id));
            }
        }
        objects.put(id, o);
        list(owner + "/" + edge).add(0, id);
        return id;
    }

    JSONObject view(String id) throws Exception {
        JSONObject o = new JSONObject(objects.get(id).toString());
        if (o.has("message")) {
            o.put("like_count", list(id + "/likes").size()).put("comment_count", list(id + "/comments").size())
                    .put("user_likes", list(id + "/likes").contains(ME));
        }
        return o;
    }

    /**
     * Every error gets type GraphMethodException and code 100 here, the missing-token one too,
     * whereas the Graph API reports a missing access token as an OAuthException.
     */
    protected String errorBody(String msg) {
        return "{\"error\":{\"message\":" + JSONObject.quote(msg) + ",\"type\":\"GraphMethodException\",\"code\":100}}";
    }

    protected Object answer(String path, Map<String, String> p, String method) throws Exception {
        // Any non-empty access_token is accepted, with no check of whether it is valid or whose it
        // is, unlike the Graph API, which rejects an invalid or expired token.
        if (p.get("access_token") == null || p.get("access_token").length() == 0) {
            throw new IllegalArgumentException("An active access token must be used to query information about the current user.");
        }
        String[] s = path.substring("/graph/".length()).split("/");
        String id = s[0].equals("me") ? ME : s[0];
        if (!objects.containsKey(id) || s.length > 2) {
            return null;
        }
        if (s.length == 1) {
            if (method.equals("DELETE")) {
                objects.remove(id);
                for (List<String> l : edges.values()) {
                    l.remove(id);
                }
                return new JSONObject().put("success", true);
            }
            return view(id);
        }
        String edge = s[1].equals("posts") ? "feed" : s[1];
        if (edge.equals("likes") && !method.equals("GET")) {
            list(id + "/likes").remove(ME);
            if (method.equals("POST")) {
                list(id + "/likes").add(ME);
            }
            return new JSONObject().put("success", true);
        } else if (method.equals("POST") && edge.matches("feed|photos|comments")) {
            String message = p.containsKey("message") ? p.get("message") : "";
            String newId = add(id, edge, ME, message, edge.equals("comments") ? null : edge.equals("photos") ? "photo"
                    : p.containsKey("link") ? "link" : "status");
            for (String k : new String[]{"link", "name", "description"}) {
                if (p.containsKey(k)) {
                    objects.get(newId).put(k, p.get(k));
                }
            }
            return new JSONObject().put("id", newId);
        } else if (!method.equals("GET") || !edge.matches("feed|photos|comments|likes")) {
            throw new IllegalArgumentException("Unsupported " + method + " request.");
        }
        List<String> all = list(id + "/" + edge);
        int off = Math.max(0, ClubServer.num(p, "offset", 0)), lim = ClubServer.num(p, "limit", 25);
        JSONArray data = new JSONArray();
        for (int i = off; i < Math.min(all.size(), off + lim); i++) {
            data.put(view(all.get(i)));
        }
        JSONObject paging = new JSONObject();
        if (off + lim < all.size()) {
            paging.put("next", ClubServer.url + path + "?access_token=" + URLEncoder.encode(p.get("access_token"), "UTF-8") + "&limit=" + lim + "&offset=" + (off + lim));
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }
}
