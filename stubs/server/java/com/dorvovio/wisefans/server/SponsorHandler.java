package com.dorvovio.wisefans.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Stands in for the club backend's sponsors: full-screen on the splash, and as ads in lists. */
public class SponsorHandler extends ClubServer.Handler {
    private static final String[] COMPANIES = {"Bergbahnen Alpenblick", "Brauerei Seeland"};

    protected Object answer(String path, Map<String, String> p, String method) throws Exception {
        JSONArray sponsors = new JSONArray(), ads = new JSONArray();
        for (int i = 0; i < COMPANIES.length; i++) {
            String key = "sponsor/" + (i + 1), site = ClubServer.page(key);
            sponsors.put(new JSONObject().put("companyName", COMPANIES[i]).put("websiteURL", site).put("adsUnit", "fullscreen")
                    .put("imageURLPortrait", ClubServer.img(key + "p")).put("imageURLLandscape", ClubServer.img(key + "l")));
            ads.put(new JSONObject().put("companyName", COMPANIES[i]).put("image320", ClubServer.img(key + "a320"))
                    .put("image480", ClubServer.img(key + "a480")).put("image720", ClubServer.img(key + "a720"))
                    .put("websiteURL", site).put("duration", 0).put("adsUnit", "list").put("type", 1));
        }
        return path.equals("/sponsors") ? new JSONObject().put("sponsors", sponsors).put("ads", ads) : null;
    }
}
