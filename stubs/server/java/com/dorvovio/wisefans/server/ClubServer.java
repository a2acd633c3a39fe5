package com.dorvovio.wisefans.server;

/*
 * Stands in for the club's backend and CDN feeds (and, through GraphHandler, for Facebook Graph):
 * one HTTP server on 127.0.0.1 holding the club of data/server/*.json. startOnce() starts it on a
 * free port and returns "http://127.0.0.1:<port>", the app's WebServiceConfig.SERVER_URL.
 *
 * API. GET with query parameters; POST with a form body (or a JSON object, or multipart). Answers
 * are JSON named as the app's value objects' fields (News, Cast, PlayerVO, Event, VotedCandidate..).
 * Errors: status 400 (bad value), 404 (unknown id), 409 (conflict) with {"error":text}.
 * lang is de|fr|en|it (default de); news exist in de and fr, en and it get de. The lists below
 * that take offset and limit answer {"total":n,"<key>":[...]}. Image fields point at /img, pages at /page.
 *   /home?lang                       {"news":[News],"cast":[Cast],"player":[PlayerVO],"match":[Match],
 *                                     "media":[MediaItem],"cheering":[FansCheering]} one of each, see
 *                                     HomeHandler (media: the newest photo and video, times in ms)
 *   /players?offset&limit            {"total","players":[PlayerVO]} all, inactive ones too
 *   /news?category&lang&offset&limit {"total","news":[News]} newest first; category 0 (World Cup,
 *                                     pushed as categoryId 92) or 1 (news, pushed as 1)
 *   /news/rss?category&lang          RSS 2.0; each <item> holds one element per News field
 *   /cast?category&lang              {"players"|"coaches"|"otherstaff":[Cast]}; no category: all three
 *   /votes/events                    {"events":[Event]}; status open, upcoming or closed
 *   /votes/candidates?eventId&offset&limit  {"total","candidates":[Candidate]}
 *   /votes/voted?eventId&token       {"votes":[VotedCandidate]} the votes of the account of token, a session
 *                                     of /account (votes are the account's, over all its sessions); voted,
 *                                     create and remove refuse an unknown token as /account/facebook does
 *   POST /votes/create eventId candidateId rank token   {"vote":VotedCandidate}; 400 when the event
 *                                     is not open or rank not in 1..maxVotePerUser, 409 when the
 *                                     user voted that candidate; a vote on a taken rank replaces it
 *   POST /votes/remove eventId candidateId token         {"result":true}, 404 when no such vote
 *   /votes/top?eventId               {"votes":[VotedCandidate]} by points (rank r of max m counts
 *                                     m+1-r), voteRank = place, voted = true
 *   /moreapp                         {"apps":[MoreAppVO]}
 *   /shop                            [{status, shop_name, default_url, eng_url, ger_url, fre_url, ita_url}]
 *   /media?type&since&offset&limit   {"total","items":[MediaItem],"time"} photos or videos (type)
 *                                     with updatedAt > since, deleted ones too; times in seconds,
 *                                     time = the server's now (the client's next since)
 *   /img/<anything>                  one placeholder PNG
 *   /page/news/<id>, /page/cast/<id>?lang, /page/<any>    small HTML pages (<any>: titled by its last part)
 *   /graph/...                       Facebook Graph, see GraphHandler
 *   POST /account/register  WFUser's fields      {"user":WFUser with sessionToken,"verified","digitalId"};
 *                                     refusals {"error":text} (the texts WISeFansRegister knows)
 *   POST /account/login email password   the same, or {"error":"Login failed. ..."}
 *   POST /account/facebook sessionToken socialUserId FBToken FBTokenExpireDate   {}
 *   POST /account/password email     {"returnCode":"0"}, or "1" with errorMsg
 *   POST /account/device deviceToken {}
 *   /account/email?email             {"used","verified","digitalId"}; /account/verify?email: the mail's link
 *   /club/matches?lang[&tickets]     {"tournaments":[{id,name,listSeason:[{listMatch:[Match]}]}]} with
 *                                     times "yyyy-MM-dd HH:mm:ss" at GMT, status finish|waiting; tickets:
 *                                     waiting matches only (urlTicket "" when none are sold)
 *   /club/about?category&lang        {"abouts":[About{id,name,title,content}]} category history|introduction;
 *                                     content = /club/page/<lang>/<title>, that small HTML page (ClubHandler)
 *   /player/list?since&device        {"time","players":[PlayerVO]} changed after since (ms; 0: all) with
 *                                     the latest post and is_favorite of the device; time: the next since
 *   /player/posts?player&type&offset&limit  {"total","posts":[PostVO]} newest first; type 0 Facebook
 *                                     (the Graph feed of PlayerVO.facebook, ids as in /graph), 1 Twitter
 *   /player/post?player&id           {"post":PostVO}
 *   /player/favorites?device; POST /player/favorites device ids(a,b,..) push   {"ids":[..],"push","time"};
 *                                     {"result":true}, 404 for an unknown id
 *   POST /player/view player         {"views"};  POST /player/like player token  {"likes"} (PlayerHandler)
 *   POST /twitter/statuses status [media: image, Base64]   {"id","text","media": its size}; GET: {"statuses":[..]}
 *                                     newest first (TwitterHandler)
 *   /sponsors                        {"sponsors":[SponsorItem],"ads":[ScrollingAdsItem]} the splash's
 *                                     full-screen sponsors and the list ads (SponsorHandler)
 *   /search?q&types&lang&offset&limit  {"total","results":[SearchItem{type,title,description,url,thumbnail}]}:
 *                                     the web search's stand-in; media, news and pages whose title or
 *                                     description holds q (400 without); types of Image,Video,News,Web (MenuHandler)
 *   /timeline?lang&offset&limit      {"total","feeds":[TLFeed]} newest first; type feed (content), html
 *                                     (content, html) or media (content, mediaType, mediaUrl)
 *   /cheers?user&offset&limit        {"total","cheers":[FansCheering]} newest first; user: only his
 *   POST /cheers token username message   adds a cheer, then answers as GET; 400 without one of them
 * More areas: add a line in start() for a Handler subclass of this package.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubServer {
    public static String url;
    static final long START = System.currentTimeMillis();
    static final String[] CAST = {"players", "coaches", "otherstaff"};

    public static synchronized String startOnce() {
        if (url == null) {
            try {
                start(0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return url;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(url);
    }

    static void start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + s.getAddress().getPort();
        s.createContext("/players", new PlayersHandler());
        s.createContext("/news", new NewsHandler());
        s.createContext("/cast", new CastHandler());
        AccountHandler accounts = new AccountHandler();
        s.createContext("/votes", new VotesHandler(accounts));
        s.createContext("/moreapp", new MoreAppHandler());
        s.createContext("/shop", new ShopHandler());
        s.createContext("/media", new MediaHandler());
        s.createContext("/img", new ImageHandler());
        s.createContext("/page", new PageHandler());
        s.createContext("/graph", new GraphHandler()); // first: PlayerHandler serves its feeds
        PlayerHandler players = new PlayerHandler();
        s.createContext("/player/", players);
        s.createContext("/home", new HomeHandler(players));
        s.createContext("/account", accounts);
        s.createContext("/club", new ClubHandler());
        s.createContext("/twitter", new TwitterHandler());
        s.createContext("/sponsors", new SponsorHandler());
        s.createContext("/search", new MenuHandler());
        s.createContext("/timeline", new MenuHandler());
        s.createContext("/cheers", new MenuHandler());
        s.start();
    }

    /** answer(): a JSONObject, JSONArray, String (HTML or XML) or byte[] (PNG); null gives 404. */
    public abstract static class Handler implements HttpHandler {
        protected abstract Object answer(String path, Map<String, String> p, String method) throws Exception;

        protected String errorBody(String msg) {
            return error(msg);
        }

        public void handle(HttpExchange ex) throws IOException {
            int code = 200;
            Object o;
            try {
                Map<String, String> p = params(ex);
                o = answer(ex.getRequestURI().getPath(), p, ex.getRequestMethod());
                if (o == null) {
                    code = 404;
                    o = errorBody("not found");
                }
            } catch (IllegalStateException e) {
                code = 409;
                o = errorBody(e.getMessage());
            } catch (IllegalArgumentException e) {
                code = 400;
                o = errorBody(e.getMessage());
            } catch (Exception e) {
                code = 500;
                o = errorBody(String.valueOf(e));
            }
            String type = "application/json";
            byte[] b;
            if (o instanceof byte[]) {
                b = (byte[]) o;
                type = "image/png";
            } else {
                String s = o.toString();
                if (s.startsWith("<?xml")) {
                    type = "application/rss+xml";
                } else if (s.startsWith("<")) {
                    type = "text/html";
                }
                b = s.getBytes("UTF-8");
            }
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(code, b.length);
            OutputStream out = ex.getResponseBody();
            out.write(b);
            out.close();
        }
    }

    /** The query's parameters and the body's: a form, a JSON object or multipart (files left out). */
    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(read(ex.getRequestBody()), "ISO-8859-1");
        if (type.startsWith("multipart/form-data")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (h > 0 && m.find() && !part.substring(0, h).contains("filename=")) {
                    p.put(m.group(1), new String(part.substring(h + 4, part.length() - 2).getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
        } else if (body.startsWith("{")) {
            JSONObject j = new JSONObject(new String(body.getBytes("ISO-8859-1"), "UTF-8"));
            for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                String key = k.next();
                p.put(key, j.get(key).toString());
            }
        } else {
            p.putAll(params(body));
        }
        return p;
    }

    public static Map<String, String> params(String s) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (s != null && s.length() > 0) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    public static String error(String msg) {
        return "{\"error\":" + JSONObject.quote(msg) + "}";
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** data/server/<name> parsed: a JSONObject or JSONArray. */
    public static Object data(String name) throws Exception {
        return new JSONTokener(new String(read(ClubServer.class.getResourceAsStream("/server/" + name)), "UTF-8")).nextValue();
    }

    public static String img(String key) {
        return url + "/img/" + key + ".png";
    }

    public static String page(String key) {
        return url + "/page/" + key;
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    static String lang(Map<String, String> p) {
        String l = p.get("lang");
        return l != null && l.matches("de|fr|en|it") ? l : "de";
    }

    /** Dates are relative to the server's start, so events stay open and news stay fresh. */
    public static String date(double days) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format((long) (START + days * 86400000L));
    }

    static int num(Map<String, String> p, String key, int def) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number");
        }
    }

    public static JSONObject paged(List<JSONObject> all, Map<String, String> p, String key) throws Exception {
        int off = Math.max(0, num(p, "offset", 0)), lim = num(p, "limit", 50);
        return new JSONObject().put("total", all.size())
                .put(key, new JSONArray(all.subList(Math.min(off, all.size()), Math.min(off + lim, all.size()))));
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    static JSONObject player(JSONObject r) throws Exception {
        return new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
                .put("popular_name", r.getString("popular_name")).put("image", img("player/" + r.getString("id")))
                .put("status", r.optString("status", "actived")).put("sorder", r.getInt("sorder"))
                .put("facebook", r.getString("facebook")).put("twitter", r.getString("twitter"))
                .put("latest_post", "").put("latest_post_time", 0).put("latest_post_type", -1)
                .put("uread_count", 0).put("number_comment_lastest", 0).put("is_favorite", 0);
    }

    /** players.json: the players, inactive ones too, and the association's account (number 0). */
    static List<JSONObject> players() throws Exception {
        return list((JSONArray) data("players.json"));
    }

    static JSONObject findPlayer(String id) throws Exception {
        for (JSONObject r : players()) {
            if (r.getString("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    static String role(String code, String lang) throws Exception {
        JSONObject r = ((JSONObject) data("staff.json")).getJSONObject("roles").optJSONObject(code);
        return r == null ? "" : r.getString(lang);
    }

    /** The team of one category, in the order of the data. */
    static List<JSONObject> cast(String category, String lang) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        if (category.equals("players")) {
            for (JSONObject r : players()) {
                if (r.optString("status", "actived").equals("actived") && r.getInt("number") > 0) {
                    l.add(new JSONObject().put("castId", Integer.parseInt(r.getString("id"))).put("castName", r.getString("name"))
                            .put("castPosition", role(r.getString("pos"), lang)).put("category", category));
                }
            }
        } else {
            for (JSONObject r : list(((JSONObject) data("staff.json")).getJSONArray("staff"))) {
                if (r.getString("category").equals(category)) {
                    l.add(new JSONObject().put("castId", r.getInt("castId")).put("castName", r.getString("castName"))
                            .put("castPosition", role(r.getString("pos"), lang)).put("category", category));
                }
            }
        }
        for (JSONObject c : l) {
            c.put("thumbnail", img("cast/" + c.getInt("castId")))
                    .put("castDetailUrl", page("cast/" + c.getInt("castId") + "?lang=" + lang));
        }
        return l;
    }

    /** News of a category in a language (en and it read de), newest first. */
    static List<JSONObject> news(int category, String lang) throws Exception {
        JSONObject d = (JSONObject) data("news.json");
        String l = lang.equals("fr") ? "fr" : "de";
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject n : list(d.getJSONArray("news"))) {
            if (n.getInt("category") == category && n.getString("lang").equals(l)) {
                int id = n.getInt("newsId");
                out.add(new JSONObject(n.toString()).put("createdDate", date(-n.getDouble("days") - 0.1))
                        .put("categoryName", d.getJSONObject("categories").getJSONObject("" + category).getString(l))
                        .put("thumbnail", img("news/t" + id)).put("detailImg", img("news/" + id))
                        .put("newsDetailUrl", page("news/" + id)).put("days", (Object) null));
            }
        }
        return out;
    }

    /** One of each tile: the newest news, the head coach, home.json's player with his latest post and match,
     * the newest photo and video (times in ms), the newest cheer. */
    static class HomeHandler extends Handler {
        final PlayerHandler players;

        HomeHandler(PlayerHandler players) {
            this.players = players;
        }

        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            String lang = lang(p);
            JSONObject h = (JSONObject) data("home.json");
            JSONObject match = ClubHandler.match(h.getString("matchId"), lang);
            match.put("displayTime", match.getString("startTime").substring(0, 16));
            JSONArray media = new JSONArray();
            for (String type : new String[]{"photo", "video"}) {
                for (JSONObject m : MediaHandler.items()) {
                    if (m.getString("type").equals(type) && m.getString("status").equals("actived")) {
                        media.put(new JSONObject(m.toString()).put("createdAt", m.getLong("createdAt") * 1000)
                                .put("updatedAt", m.getLong("updatedAt") * 1000));
                        break;
                    }
                }
            }
            return new JSONObject().put("news", new JSONArray(news(1, lang).subList(0, 1)))
                    .put("cast", new JSONArray().put(cast("coaches", lang).get(0)))
                    .put("player", new JSONArray().put(players.withLatestPost(findPlayer(h.getString("playerId")))))
                    .put("match", new JSONArray().put(match)).put("media", media)
                    .put("cheering", new JSONArray().put(MenuHandler.cheers().get(0)));
        }
    }

    static class PlayersHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject r : players()) {
                l.add(player(r));
            }
            return paged(l, p, "players");
        }
    }

    static class NewsHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            String lang = lang(p);
            int category = num(p, "category", 1);
            if (category != 0 && category != 1) {
                throw new IllegalArgumentException("unknown category");
            }
            List<JSONObject> l = news(category, lang);
            if (path.equals("/news/rss")) {
                StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>");
                for (JSONObject n : l) {
                    x.append("\n<item>");
                    for (Iterator<String> k = n.keys(); k.hasNext(); ) {
                        String key = k.next();
                        x.append('<').append(key).append('>').append(n.get(key).toString().replace("&", "&amp;")
                                .replace("<", "&lt;")).append("</").append(key).append('>');
                    }
                    x.append("</item>");
                }
                return x.append("\n</channel></rss>").toString();
            }
            return path.equals("/news") ? paged(l, p, "news") : null;
        }
    }

    static class CastHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            JSONObject o = new JSONObject();
            for (String c : CAST) {
                if (!p.containsKey("category") || c.equals(p.get("category"))) {
                    o.put(c, new JSONArray(cast(c, lang(p))));
                }
            }
            if (o.length() == 0) {
                throw new IllegalArgumentException("unknown category");
            }
            return o;
        }
    }

    /** Votes stay in memory: each one is {user, eventId, candidateId, rank, at}, user the account's userId. */
    static class VotesHandler extends Handler {
        final List<JSONObject> votes = new ArrayList<JSONObject>();
        final AccountHandler accounts;

        VotesHandler(AccountHandler accounts) {
            this.accounts = accounts;
        }

        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            if (path.equals("/votes/events")) {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (JSONObject e : list((JSONArray) data("votes.json"))) {
                    l.add(event(e));
                }
                return new JSONObject().put("events", new JSONArray(l));
            }
            JSONObject e = null;
            for (JSONObject r : list((JSONArray) data("votes.json"))) {
                if (r.getString("eventId").equals(p.get("eventId"))) {
                    e = r;
                }
            }
            if (e == null) {
                return null;
            }
            String user = path.matches("/votes/(voted|create|remove)") ? accounts.account(p.get("token")).getString("userId") : "";
            String cid = p.get("candidateId");
            if (path.equals("/votes/candidates")) {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (int i = 0; i < e.getJSONArray("candidates").length(); i++) {
                    JSONObject r = findPlayer(e.getJSONArray("candidates").getString(i));
                    l.add(new JSONObject().put("candidateId", Integer.parseInt(r.getString("id"))).put("eventId", e.getString("eventId"))
                            .put("candidateName", r.getString("name")).put("candidatePosition", role(r.getString("pos"), "de"))
                            .put("imageUrl", img("player/" + r.getString("id"))));
                }
                return paged(l, p, "candidates");
            } else if (path.equals("/votes/voted")) {
                JSONArray a = new JSONArray();
                for (JSONObject v : votes) {
                    if (v.getString("user").equals(user) && v.getString("eventId").equals(e.getString("eventId"))) {
                        a.put(voted(e, v.getString("candidateId"), v.getInt("rank"), v.getString("at")));
                    }
                }
                return new JSONObject().put("votes", a);
            } else if (path.equals("/votes/create") && method.equals("POST")) {
                int rank = num(p, "rank", 0);
                if (!event(e).getString("status").equals("open")) {
                    throw new IllegalArgumentException("voting is not open");
                } else if (rank < 1 || rank > e.getInt("maxVotePerUser")) {
                    throw new IllegalArgumentException("rank out of range");
                } else if (!e.getJSONArray("candidates").toString().contains("\"" + cid + "\"")) {
                    return null;
                }
                for (Iterator<JSONObject> i = votes.iterator(); i.hasNext(); ) {
                    JSONObject v = i.next();
                    if (v.getString("user").equals(user) && v.getString("eventId").equals(e.getString("eventId"))) {
                        if (v.getString("candidateId").equals(cid)) {
                            throw new IllegalStateException("candidate already voted");
                        } else if (v.getInt("rank") == rank) {
                            i.remove();
                        }
                    }
                }
                JSONObject v = new JSONObject().put("user", user).put("eventId", e.getString("eventId"))
                        .put("candidateId", cid).put("rank", rank).put("at", date((System.currentTimeMillis() - START) / 86400000.0));
                votes.add(v);
                return new JSONObject().put("vote", voted(e, cid, rank, v.getString("at")));
            } else if (path.equals("/votes/remove") && method.equals("POST")) {
                for (Iterator<JSONObject> i = votes.iterator(); i.hasNext(); ) {
                    JSONObject v = i.next();
                    if (v.getString("user").equals(user) && v.getString("eventId").equals(e.getString("eventId"))
                            && v.getString("candidateId").equals(cid)) {
                        i.remove();
                        return new JSONObject().put("result", true);
                    }
                }
                return null;
            } else if (path.equals("/votes/top")) {
                List<JSONObject> l = new ArrayList<JSONObject>();
                for (int i = 0; i < e.getJSONArray("candidates").length(); i++) {
                    JSONObject v = voted(e, e.getJSONArray("candidates").getString(i), 0, "");
                    if (v.getInt("voteCount") > 0) {
                        l.add(v);
                    }
                }
                Collections.sort(l, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("votePoint") - a.optInt("votePoint");
                    }
                });
                for (int i = 0; i < l.size(); i++) {
                    l.get(i).put("voteRank", "" + (i + 1));
                }
                return new JSONObject().put("votes", new JSONArray(l));
            }
            return null;
        }

        JSONObject event(JSONObject e) throws Exception {
            double from = e.getDouble("startDays"), to = e.getDouble("endDays");
            return new JSONObject().put("eventId", e.getString("eventId")).put("name", e.getString("name"))
                    .put("description", e.getString("description")).put("maxVotePerUser", e.getString("maxVotePerUser"))
                    .put("startDate", date(from)).put("endDate", date(to)).put("thumbnail", img("event/" + e.getString("eventId")))
                    .put("status", from > 0 ? "upcoming" : to < 0 ? "closed" : "open").put("updatedAt", date(0));
        }

        /** A candidate of an event with its counts: seeds of the data plus the votes in memory. */
        JSONObject voted(JSONObject e, String cid, int rank, String at) throws Exception {
            JSONArray seed = e.getJSONObject("seed").optJSONArray(cid);
            int count = seed == null ? 0 : seed.getInt(0), points = seed == null ? 0 : seed.getInt(1);
            for (JSONObject v : votes) {
                if (v.getString("eventId").equals(e.getString("eventId")) && v.getString("candidateId").equals(cid)) {
                    count++;
                    points += e.getInt("maxVotePerUser") + 1 - v.getInt("rank");
                }
            }
            JSONObject r = findPlayer(cid);
            String[] names = r.getString("name").split(" ", 2);
            return new JSONObject().put("candidateId", cid).put("eventId", e.getString("eventId")).put("voteRank", "" + rank)
                    .put("name", r.getString("name")).put("firstName", names[0]).put("lastName", names[1])
                    .put("popularName", r.getString("popular_name")).put("position", role(r.getString("pos"), "de"))
                    .put("group", r.getString("pos")).put("number", "" + r.getInt("number")).put("placeOfBirth", r.getString("born"))
                    .put("imageUrl", img("player/" + cid)).put("voteCount", "" + count).put("votePoint", "" + points)
                    .put("voteAt", at).put("type", "player").put("status", "actived").put("voted", true);
        }
    }

    static class MoreAppHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            JSONObject o = (JSONObject) data("apps.json");
            for (int i = 0; i < o.getJSONArray("apps").length(); i++) {
                o.getJSONArray("apps").getJSONObject(i).put("app_icon", img("app/" + i));
            }
            return o;
        }
    }

    static class ShopHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            JSONArray a = (JSONArray) data("shop.json");
            for (JSONObject s : list(a)) {
                String pg = page(s.getString("page"));
                s.put("default_url", pg).put("eng_url", pg + "?lang=en").put("ger_url", pg + "?lang=de")
                        .put("fre_url", pg + "?lang=fr").put("ita_url", pg + "?lang=it").remove("page");
            }
            return a;
        }
    }

    static class ImageHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            return read(ClubServer.class.getResourceAsStream("/server/placeholder.png"));
        }
    }

    static class PageHandler extends Handler {
        protected Object answer(String path, Map<String, String> p, String method) throws Exception {
            String[] s = path.split("/");
            String title = s[s.length - 1], body = "";
            if (s.length == 4 && s[2].equals("news")) {
                for (JSONObject n : list(((JSONObject) data("news.json")).getJSONArray("news"))) {
                    if (s[3].equals("" + n.getInt("newsId"))) {
                        title = n.getString("title");
                        body = n.getString("content");
                    }
                }
            } else if (s.length == 4 && s[2].equals("cast")) {
                for (String c : CAST) {
                    for (JSONObject m : cast(c, lang(p))) {
                        if (s[3].equals("" + m.getInt("castId"))) {
                            title = m.getString("castName");
                            body = "<p>" + m.getString("castPosition") + "</p><img src=\"" + m.getString("thumbnail") + "\"/>";
                        }
                    }
                }
            }
            return html(title, body);
        }
    }
}
