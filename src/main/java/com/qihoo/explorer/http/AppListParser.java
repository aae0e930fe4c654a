package com.qihoo.explorer.http;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the tool app list as a JSON object.
 */
public final class AppListParser {

    /**
     * GETs url as UTF-8 and parses the body; null when the request fails or the body is not a
     * JSON object.
     */
    public static JSONObject fetch(String url) {
        try {
            return new JSONObject(HttpUtils.getTextFull(URI.create(url), "UTF-8", null));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
