package com.dorvovio.wisefans.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the backend of the side menu's screens: /search (for the outside web search; it
 * searches the server's own media, news and pages), /timeline and /cheers (kept in memory).
 */
class MenuHandler extends ClubServer.Handler {
    static final List<JSONObject> cheers = new ArrayList<JSONObject>();

    protected Object answer(String path, Map<String, String> p, String method) throws Exception {
        String lang = ClubServer.lang(p);
        if (path.equals("/search")) {
            String q = p.containsKey("q") ? p.get("q").trim().toLowerCase(Locale.ROOT) : "";
            if (q.isEmpty()) {
                throw new IllegalArgumentException("q is empty");
            }
            String types = p.containsKey("types") ? p.get("types") : "Image,Video,News,Web";
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : searchable(lang)) {
                if (types.contains(r.getString("type"))
                        && (r.getString("title") + " " + r.getString("description")).toLowerCase(Locale.ROOT).contains(q)) {
                    l.add(r);
                }
            }
            return ClubServer.paged(l, p, "results");
        } else if (path.equals("/timeline")) {
            return ClubServer.paged(timeline(lang), p, "feeds");
        } else if (!path.equals("/cheers")) {
            return null;
        }
        synchronized (cheers()) {
            if (method.equals("POST")) {
                String msg = p.containsKey("message") ? p.get("message").trim() : "";
                if (msg.isEmpty() || !p.containsKey("username") || !p.containsKey("token") || p.get("token").isEmpty()) {
                    throw new IllegalArgumentException("token, username and message are needed");
                }
                cheers.add(0, new JSONObject().put("id", "c" + cheers.size()).put("message", msg).put("username", p.get("username"))
                        .put("createdTime", ClubServer.date((System.currentTimeMillis() - ClubServer.START) / 86400000.0)));
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject c : cheers) {
                if (!p.containsKey("user") || p.get("user").equals(c.getString("username"))) {
                    l.add(c);
                }
            }
            return ClubServer.paged(l, p, "cheers");
        }
    }

    /** The cheers, newest first; home.json's to start with. */
    static List<JSONObject> cheers() throws Exception {
        synchronized (cheers) {
            if (cheers.isEmpty()) {
                for (JSONObject c : ClubServer.list(((JSONObject) ClubServer.data("home.json")).getJSONArray("cheering"))) {
                    cheers.add(c.put("createdTime", ClubServer.date(-0.5)));
                }
            }
            return cheers;
        }
    }

    static JSONObject result(String type, String title, String description, String url, String thumbnail) throws Exception {
        return new JSONObject().put("type", type).put("title", title).put("description", description).put("url", url)
                .put("thumbnail", thumbnail);
    }

    /** Photos and videos, news, and as the web: the team's pages and the club's. */
    static List<JSONObject> searchable(String lang) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : MediaHandler.items()) {
            if (m.getString("status").equals("actived")) {
                l.add(result(m.getString("type").equals("video") ? "Video" : "Image", m.getString("title"),
                        m.getString("description"), m.getString("url"), m.getString("urlThumbnail")));
            }
        }
        for (int c = 0; c < 2; c++) {
            for (JSONObject n : ClubServer.news(c, lang)) {
                l.add(result("News", n.getString("title"), n.getString("summary"), n.getString("newsDetailUrl"), n.getString("thumbnail")));
            }
        }
        for (String c : ClubServer.CAST) {
            for (JSONObject m : ClubServer.cast(c, lang)) {
                l.add(result("Web", m.getString("castName"), m.getString("castPosition"), m.getString("castDetailUrl"), m.getString("thumbnail")));
            }
        }
        JSONObject pages = ((JSONObject) ClubServer.data("club.json")).getJSONObject("pages");
        for (String c : new String[]{"history", "introduction"}) {
            for (JSONObject a : ClubServer.list(pages.getJSONArray(c))) {
                l.add(result("Web", ClubHandler.tr(a.getString("name"), lang), ClubHandler.tr(a.getString("text"), lang),
                        ClubHandler.page(lang, a.getString("title")), ""));
            }
        }
        return l;
    }

    static JSONObject feed(String id, String type, String content, String time) throws Exception {
        return new JSONObject().put("feedId", id).put("type", type).put("content", content).put("createdTime", time);
    }

    /** Newest first: results of the played matches (feed), news (html), the newest 3 photos and 3 videos (media). */
    static List<JSONObject> timeline(String lang) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONObject d = (JSONObject) ClubServer.data("club.json");
        for (JSONObject t : ClubServer.list(d.getJSONArray("tournaments"))) {
            for (int i = 0; i < t.getJSONArray("matches").length(); i++) {
                JSONArray m = t.getJSONArray("matches").getJSONArray(i);
                if (m.getDouble(4) < 0) {
                    l.add(feed("m" + m.getString(0), "feed", ClubHandler.tr(t.getString("name"), lang) + ": "
                            + ClubHandler.team(d, m.getString(1), lang).getString("name") + " " + m.getString(5) + " "
                            + ClubHandler.team(d, m.getString(2), lang).getString("name"), ClubServer.date(m.getDouble(4) + 0.1)));
                }
            }
        }
        for (int c = 0; c < 2; c++) {
            for (JSONObject n : ClubServer.news(c, lang)) {
                l.add(feed("n" + n.getInt("newsId"), "html", n.getString("title"), n.getString("createdDate")).put("html", n.getString("content")));
            }
        }
        int[] n = new int[2];
        for (JSONObject m : MediaHandler.items()) {
            if (m.getString("status").equals("actived") && n[m.getString("type").equals("video") ? 1 : 0]++ < 3) {
                l.add(feed(m.getString("id"), "media", m.getString("title"),
                        ClubServer.date((m.getLong("createdAt") * 1000 - ClubServer.START) / 86400000.0))
                        .put("mediaType", m.getString("type")).put("mediaUrl", m.getString("urlThumbnail")));
            }
        }
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("createdTime").compareTo(a.optString("createdTime"));
            }
        });
        return l;
    }
}
