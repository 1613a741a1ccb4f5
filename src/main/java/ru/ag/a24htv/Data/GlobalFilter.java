package ru.ag.a24htv.Data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * One row of the main screen. The lists that the server sends with the row are filled here; a
 * list that it leaves out stays null.
 */
public class GlobalFilter {
    public String name;
    public String type;
    public String template;
    public ArrayList<Promo> promo_list;
    public ArrayList<Program> programs_list;
    public ArrayList<Video> videos_list;
    public ArrayList<Channel> channels_list;
    public ArrayList<Video> collections_list;

    public GlobalFilter(JSONObject json) {
        name = json.optString("name");
        type = json.optString("type");
        template = json.optString("template");
        promo_list = list(json.optJSONArray("promo_list"), Promo::new);
        programs_list = list(json.optJSONArray("programs_list"), Program::new);
        videos_list = list(json.optJSONArray("videos_list"), Video::new);
        collections_list = list(json.optJSONArray("collections_list"), Video::new);
    }

    static <T> ArrayList<T> list(JSONArray array, Function<JSONObject, T> make) {
        if (array == null) {
            return null;
        }
        ArrayList<T> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(make.apply(array.optJSONObject(i)));
        }
        return items;
    }
}
