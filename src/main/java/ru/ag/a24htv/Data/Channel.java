/*
 * A channel read from one JSON object of the server. A missing key gives 0, false or an empty
 * string.
 */
package ru.ag.a24htv.Data;

import org.json.JSONObject;

public class Channel {
    public int id;
    public String name;
    public String img;
    public int age;
    public boolean isAvailable;

    public Channel(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        img = json.optString("img");
        age = json.optInt("age");
        isAvailable = json.optBoolean("isAvailable");
    }
}
