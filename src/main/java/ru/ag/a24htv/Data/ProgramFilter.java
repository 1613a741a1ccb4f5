/*
 * A program filter read from JSON, with its nested subfilters built the same way, to any depth.
 */
package ru.ag.a24htv.Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ProgramFilter {
    public int id;
    public String name;
    public ArrayList<ProgramFilter> filters = new ArrayList<>();

    public ProgramFilter(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        JSONArray array = json.optJSONArray("filters");
        // A missing filters array leaves the list empty, never null.
        for (int i = 0; array != null && i < array.length(); i++) {
            filters.add(new ProgramFilter(array.optJSONObject(i)));
        }
    }
}
