/*
 * A video filter read from JSON with its template and its nested subfilters, each built the same
 * way. Garbage searches the top level of this tree and the level just below it.
 */
package ru.ag.a24htv.Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class VideoFilter {
    public int id;
    public String name;
    public String template;
    public ArrayList<VideoFilter> filters = new ArrayList<>();

    public VideoFilter(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        template = json.optString("template");
        JSONArray array = json.optJSONArray("filters");
        // A missing filters array leaves the list empty, never null, so callers can iterate over
        // it directly.
        for (int i = 0; array != null && i < array.length(); i++) {
            filters.add(new VideoFilter(array.optJSONObject(i)));
        }
    }
}
