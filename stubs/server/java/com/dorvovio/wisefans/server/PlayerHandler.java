package com.dorvovio.wisefans.server;

/*
 * Stands in for the players' side of the club's backend (paths in ClubServer's API comment):
 * players with their latest post, their posts (Facebook: GraphHandler's feed of the player's account with the fan's
 * likes; Twitter: three tweets per account), the favourite set
 * of each device, views and likes.
 * Posts are PostVO's fields, times in ms; post_type 0 Facebook, 1 Twitter.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PlayerHandler extends ClubServer.Handler {
    final Map<String, List<JSONObject>> tweets = new HashMap<String, List<JSONObject>>();
    final Map<String, JSONObject> favorites = new HashMap<String, JSONObject>();
    final Map<String, Integer> views = new HashMap<String, Integer>();
    final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

    PlayerHandler() {
        String[] texts = {"Gutes Training heute, die Stimmung ist top.", "Merci pour votre soutien !",
                "Noch drei Tage bis zum Spiel. Hopp Schwiiz!"};
        try {
            for (JSONObject r : ClubServer.players()) {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (int i = 0; r.getString("twitter").length() > 0 && i < texts.length; i++) {
                    String id = r.getString("twitter") + "_t" + (i + 1);
                    l.add(0, post(r.getString("id"), 1, id, texts[i], "status", GraphHandler.SEEDED + (i + 1) * 5400000L)
                            .put("link", ClubServer.page("tweet/" + id)));
                }
                tweets.put(r.getString("id"), l);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject post(String player, int type, String id, String message, String messageType, long time) throws Exception {
        return new JSONObject().put("id", id).put("player_id", player).put("post_type", type).put("message", message)
                .put("message_type", messageType).put("created_time", time).put("picture", "").put("link", "")
                .put("FB_liked", 0).put("FB_like_count", 0).put("FB_comment_count", 0);
    }

    /** The player's posts of type (null: both), newest first. */
    List<JSONObject> posts(JSONObject r, String type) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        String fb = r.getString("facebook");
        if (!"1".equals(type) && fb.length() > 0) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            for (String id : GraphHandler.current.list(fb + "/feed")) {
                JSONObject g = GraphHandler.current.view(id);
                l.add(post(r.getString("id"), 0, id, g.getString("message"), g.optString("type", "status"),
                        f.parse(g.getString("created_time")).getTime()).put("picture", g.optString("picture"))
                        .put("link", g.optString("link")).put("FB_liked", g.getBoolean("user_likes") ? 1 : 0)
                        .put("FB_like_count", g.getInt("like_count")).put("FB_comment_count", g.getInt("comment_count")));
            }
        }
        if (!"0".equals(type)) {
            l.addAll(tweets.get(r.getString("id")));
        }
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created_time"), a.optLong("created_time"));
            }
        });
        return l;
    }

    synchronized JSONObject withLatestPost(JSONObject r) throws Exception {
        JSONObject o = ClubServer.player(r);
        List<JSONObject> posts = posts(r, null);
        if (!posts.isEmpty()) {
            JSONObject n = posts.get(0);
            o.put("latest_post", n.get("message")).put("latest_post_time", n.get("created_time"))
                    .put("latest_post_type", n.get("post_type")).put("number_comment_lastest", n.get("FB_comment_count"));
        }
        return o;
    }

    protected synchronized Object answer(String path, Map<String, String> p, String method) throws Exception {
        String device = p.containsKey("device") ? p.get("device") : "";
        JSONObject fav = favorites.containsKey(device) ? favorites.get(device) : new JSONObject().put("ids", new JSONArray()).put("time", 0);
        if (path.equals("/player/list")) {
            long since = p.containsKey("since") ? Long.parseLong(p.get("since")) : 0;
            JSONArray a = new JSONArray();
            for (JSONObject r : ClubServer.players()) {
                JSONObject o = withLatestPost(r);
                o.put("is_favorite", fav.getJSONArray("ids").toString().contains("\"" + r.getString("id") + "\"") ? 1 : 0);
                if (Math.max(Math.max(o.getLong("latest_post_time"), GraphHandler.SEEDED), fav.getLong("time")) > since) {
                    a.put(o);
                }
            }
            return new JSONObject().put("time", System.currentTimeMillis()).put("players", a);
        } else if (path.equals("/player/favorites") && method.equals("POST")) {
            if (device.length() == 0) {
                throw new IllegalArgumentException("no device token");
            }
            JSONArray ids = new JSONArray();
            for (String id : p.containsKey("ids") && p.get("ids").length() > 0 ? p.get("ids").split(",") : new String[0]) {
                if (ClubServer.findPlayer(id) == null) {
                    return null;
                }
                ids.put(id);
            }
            favorites.put(device, new JSONObject().put("ids", ids).put("push", !"false".equals(p.get("push")))
                    .put("time", System.currentTimeMillis()));
            return new JSONObject().put("result", true);
        } else if (path.equals("/player/favorites")) {
            return fav;
        }
        JSONObject r = ClubServer.findPlayer(p.get("player"));
        if (r == null) {
            return null;
        } else if (path.equals("/player/posts")) {
            return ClubServer.paged(posts(r, p.get("type")), p, "posts");
        } else if (path.equals("/player/post")) {
            for (JSONObject o : posts(r, null)) {
                if (o.getString("id").equals(p.get("id"))) {
                    return new JSONObject().put("post", o);
                }
            }
        } else if (path.equals("/player/view") && method.equals("POST")) {
            views.put(r.getString("id"), views.containsKey(r.getString("id")) ? views.get(r.getString("id")) + 1 : 1);
            return new JSONObject().put("views", views.get(r.getString("id")));
        } else if (path.equals("/player/like") && method.equals("POST")) {
            if (!p.containsKey("token") || p.get("token").length() == 0) {
                throw new IllegalArgumentException("not logged in");
            }
            if (!likes.containsKey(r.getString("id"))) {
                likes.put(r.getString("id"), new HashSet<String>());
            }
            likes.get(r.getString("id")).add(p.get("token"));
            return new JSONObject().put("likes", likes.get(r.getString("id")).size());
        }
        return null;
    }
}
