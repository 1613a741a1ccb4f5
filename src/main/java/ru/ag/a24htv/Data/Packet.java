package ru.ag.a24htv.Data;

import org.json.JSONObject;

/**
 * A packet of channels; as one of the user's subscriptions it also tells whether it is paused.
 */
public class Packet {
    public int id;
    public String name;
    public boolean is_paused;

    public Packet(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        is_paused = json.optBoolean("is_paused");
    }
}
