/*
 * A promo banner read from JSON. It holds its texts, two cover images, and where a tap leads,
 * given as a type, an id and two sources.
 */
package ru.ag.a24htv.Data;

import org.json.JSONObject;

public class Promo {
    public String title;
    public String description;
    public String cover;
    public String cover_wide;
    public String destination_type;
    public int destination_id;
    public String destination_src;
    public String destination_src_mobile;

    public Promo(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        cover = json.optString("cover");
        cover_wide = json.optString("cover_wide");
        destination_type = json.optString("destination_type");
        // A missing destination_id reads as 0.
        destination_id = json.optInt("destination_id");
        destination_src = json.optString("destination_src");
        destination_src_mobile = json.optString("destination_src_mobile");
    }
}
