package com.dorvovio.wisefans.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/** Stands in for the club backend's matches and pages (/club/matches, /club/about, /club/page). */
class ClubHandler extends ClubServer.Handler {
    /** Texts of club.json hold the languages as "de|fr|en|it". */
    static String tr(String s, String lang) {
        return s.split("\\|")[Math.max(0, Arrays.asList("de", "fr", "en", "it").indexOf(lang))];
    }

    protected Object answer(String path, Map<String, String> p, String method) throws Exception {
        JSONObject d = (JSONObject) ClubServer.data("club.json");
        String lang = ClubServer.lang(p);
        if (path.equals("/club/matches")) {
            JSONArray tours = new JSONArray();
            for (JSONObject t : ClubServer.list(d.getJSONArray("tournaments"))) {
                JSONArray matches = new JSONArray();
                for (int i = 0; i < t.getJSONArray("matches").length(); i++) {
                    JSONArray m = t.getJSONArray("matches").getJSONArray(i);
                    if (m.getDouble(4) > 0 || !p.containsKey("tickets")) {
                        matches.put(match(d, t, m, lang));
                    }
                }
                if (matches.length() > 0) {
                    tours.put(new JSONObject().put("id", t.getString("id")).put("name", tr(t.getString("name"), lang))
                            .put("listSeason", new JSONArray().put(new JSONObject().put("listMatch", matches))));
                }
            }
            return new JSONObject().put("tournaments", tours);
        }
        String[] s = path.split("/");
        for (String c : new String[]{"history", "introduction"}) {
            JSONArray pages = d.getJSONObject("pages").getJSONArray(c);
            for (JSONObject a : ClubServer.list(pages)) {
                if (s.length == 5 && s[2].equals("page") && s[4].equals(a.getString("title"))) {
                    return ClubServer.html(tr(a.getString("name"), s[3]), "<p>" + tr(a.getString("text"), s[3]) + "</p>");
                }
                a.put("name", tr(a.getString("name"), lang)).put("content", page(lang, a.getString("title"))).remove("text");
            }
            if (path.equals("/club/about") && c.equals(p.get("category"))) {
                return new JSONObject().put("abouts", pages);
            }
        }
        if (path.equals("/club/about")) {
            throw new IllegalArgumentException("unknown category");
        }
        return null;
    }

    /** m of tournament t: [id, home team, away team, stadium, days from now, result, 1 when tickets are sold]. */
    static JSONObject match(JSONObject d, JSONObject t, JSONArray m, String lang) throws Exception {
        double days = m.getDouble(4);
        return new JSONObject().put("id", m.getString(0)).put("tournamentId", t.getString("id"))
                .put("seasonId", t.getString("season")).put("tourname", tr(t.getString("name"), lang))
                .put("stadium", m.getString(3)).put("teamHome", team(d, m.getString(1), lang))
                .put("teamAway", team(d, m.getString(2), lang)).put("startTime", ClubServer.date(days))
                .put("GMT", "1").put("ratio", m.getString(5)).put("status", days > 0 ? "waiting" : "finish")
                .put("updatedTime", ClubServer.date(0)).put("language", lang)
                .put("urlTicket", m.optInt(6) == 1 ? ClubServer.page("ticket/" + m.getString(0)) : "");
    }

    /** The match of that id, as in /club/matches. */
    static JSONObject match(String id, String lang) throws Exception {
        JSONObject d = (JSONObject) ClubServer.data("club.json");
        for (JSONObject t : ClubServer.list(d.getJSONArray("tournaments"))) {
            for (int i = 0; i < t.getJSONArray("matches").length(); i++) {
                if (t.getJSONArray("matches").getJSONArray(i).getString(0).equals(id)) {
                    return match(d, t, t.getJSONArray("matches").getJSONArray(i), lang);
                }
            }
        }
        return null;
    }

    static String page(String lang, String title) {
        return ClubServer.url + "/club/page/" + lang + "/" + title;
    }

    static JSONObject team(JSONObject d, String key, String lang) throws Exception {
        return new JSONObject().put("name", tr(d.getJSONObject("teams").getString(key), lang)).put("logoLink", ClubServer.img("team/" + key));
    }
}
