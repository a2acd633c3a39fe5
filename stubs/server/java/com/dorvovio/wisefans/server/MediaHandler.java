package com.dorvovio.wisefans.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stands in for the club backend's photos and videos (MediaItem fields); times in seconds. */
public class MediaHandler extends ClubServer.Handler {
    public static final List<JSONObject> ITEMS = new ArrayList<JSONObject>();

    static synchronized List<JSONObject> items() throws Exception {
        if (ITEMS.isEmpty()) {
            long now = ClubServer.START / 1000;
            for (int i = 1; i <= 62; i++) {
                boolean video = i > 56;
                String id = (video ? "v" : "p") + i, type = video ? "video" : "photo";
                ITEMS.add(new JSONObject().put("id", id).put("albumID", type).put("type", type)
                        .put("url", ClubServer.img("media/" + id)).put("urlThumbnail", ClubServer.img("media/t" + id))
                        .put("width", 640).put("height", 480).put("tag", "club")
                        .put("title", (video ? "Video " : "Photo ") + (char) ('A' + i * 7 % 26) + i)
                        .put("description", "Match day " + i).put("liked", "unlike").put("like_id", "")
                        .put("likeNo", i * 53 % 60).put("viewNo", i * 37 % 100).put("commentNo", i % 5)
                        .put("createdAt", now - i * 3600).put("updatedAt", now - i * 60).put("hashCode", "" + id.hashCode())
                        .put("status", i == 56 ? "deleted" : "actived"));
            }
        }
        return ITEMS;
    }

    protected Object answer(String path, Map<String, String> p, String method) throws Exception {
        String type = p.get("type");
        if (!"photo".equals(type) && !"video".equals(type)) {
            throw new IllegalArgumentException("type is photo or video");
        }
        long since = Long.parseLong(p.containsKey("since") ? p.get("since") : "0");
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : items()) {
            if (m.getString("type").equals(type) && m.getLong("updatedAt") > since) {
                l.add(m);
            }
        }
        return ClubServer.paged(l, p, "items").put("time", System.currentTimeMillis() / 1000);
    }
}
