package com.dorvovio.wisefans.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Stands in for Twitter's status updates (the app's TwitterShareActivity): the tweets in memory. */
public class TwitterHandler extends ClubServer.Handler {
    final List<JSONObject> tweets = new ArrayList<JSONObject>();

    protected synchronized Object answer(String path, Map<String, String> p, String method) throws Exception {
        if (!path.equals("/twitter/statuses")) {
            return null;
        } else if (method.equals("POST")) {
            String text = p.get("status");
            // Any non-blank text is kept here, unlike Twitter, which refuses duplicate or overlong
            // statuses.
            if (text == null || text.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing status");
            }
            JSONObject t = new JSONObject().put("id", tweets.size() + 1).put("text", text)
                    .put("media", p.containsKey("media") ? Base64.getDecoder().decode(p.get("media")).length : 0);
            tweets.add(0, t);
            return t;
        }
        return new JSONObject().put("statuses", new JSONArray(tweets));
    }
}
