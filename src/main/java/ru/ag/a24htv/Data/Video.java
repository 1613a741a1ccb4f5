/*
 * A video read from JSON, keeping its id, name and image url; missing keys give 0 or an empty
 * string.
 */
package ru.ag.a24htv.Data;

import org.json.JSONObject;

public class Video {
    public int id;
    public String name;
    public String img;

    public Video(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        img = json.optString("img");
    }

    public static class Episode {
    }
}
