package ru.ag.a24htv.Data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.LivePlayer24htvVitrinaActivity;

/**
 * What the screens share: fonts, the server's urls, this device's id, the channels and the
 * program and video filters of the drawer.
 */
public class Garbage {
    static final String PREFERENCES = "garbage";

    public static Typeface fontRegular;
    public static Typeface fontSemibold;

    public static String static_url = "";
    public static int providerId = 0;
    public static String agreementUrl = "";
    public static String termsUrl = "";
    public static String privacyUrl = "";

    public static String deviceId = "";

    /**
     * Set when the recommendations change; the next bind of a recommendation row fetches anew.
     */
    public static boolean reload_channel_rec = false;
    public static boolean reload_video_rec = false;

    public static ArrayList<Channel> channels = new ArrayList<>();
    public static ArrayList<ProgramFilter> filters = new ArrayList<>();
    public static ArrayList<VideoFilter> videoFilters = new ArrayList<>();

    public static void saveDeviceId(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("deviceId", deviceId).apply();
    }

    public static void loadDeviceId(Context context) {
        deviceId = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("deviceId", "");
    }

    public static Channel getChannelById(int id) {
        return find(channels, id);
    }

    static Channel find(ArrayList<Channel> list, int id) {
        for (Channel channel : list) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Loads every channel, then the user's own record, channels and subscriptions; when all have
     * come, User.channelsLoaded is set.
     */
    public static void loadChannels(Context context) {
        final Api24htv api = Api24htv.getInstance(context);
        final APICallback ignore = (response, error) -> { };
        api.getChannels((channelsResponse, e1) -> {
            channels = parse(channelsResponse, Channel::new);
            api.getUserSelf((selfResponse, e2) -> {
                try {
                    JSONObject self = new JSONObject(selfResponse.toString());
                    User.parent_control_pin = self.optString("parent_control_pin");
                    User.is_parent = self.optBoolean("is_parent");
                    User.request_adult = self.optBoolean("request_adult");
                    User.providerName = self.optString("providerName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                api.getUserChannels((userChannels, e3) -> {
                    User.channels = parse(userChannels, Channel::new);
                    api.getUserSubscriptions((subscriptions, e4) -> {
                        User.subscriptions = parse(subscriptions, Packet::new);
                        User.channelsLoaded = true;
                    }, ignore);
                }, ignore);
            }, ignore);
        }, ignore);
    }

    /**
     * The objects of a JSON array body; none when the body is no array.
     */
    public static <T> ArrayList<T> parse(Object response, Function<JSONObject, T> make) {
        try {
            return GlobalFilter.list(new JSONArray(response.toString()), make);
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Position of the top-level program filter with this id, or -1.
     */
    public static int searchFilterPosition(int id) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The program subfilter with this id, or null.
     */
    public static ProgramFilter searchSubFilter(int id) {
        for (ProgramFilter filter : filters) {
            for (ProgramFilter subfilter : filter.filters) {
                if (subfilter.id == id) {
                    return subfilter;
                }
            }
        }
        return null;
    }

    /**
     * Position of the top-level video filter with this id, or -1.
     */
    public static int searchVideoFilterPosition(int id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            if (videoFilters.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The video subfilter with this id, or null.
     */
    public static VideoFilter searchVideoSubfilter(int id) {
        int position = firstLevelPosition(id);
        if (position < 0) {
            return null;
        }
        for (VideoFilter subfilter : videoFilters.get(position).filters) {
            if (subfilter.id == id) {
                return subfilter;
            }
        }
        return null;
    }

    /**
     * Position of the top-level video filter that holds the subfilter with this id, or -1.
     */
    public static int firstLevelPosition(int id) {
        for (int i = 0; i < videoFilters.size(); i++) {
            for (VideoFilter subfilter : videoFilters.get(i).filters) {
                if (subfilter.id == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Template of the top-level video filter that holds the subfilter with this id, or "".
     */
    public static String firstLevelTemplate(int id) {
        int position = firstLevelPosition(id);
        return position < 0 ? "" : videoFilters.get(position).template;
    }

    /**
     * Opens the player on the channel.
     */
    public static void startChannel(Activity activity, Channel channel, int timestamp, int episode, String source) {
        Intent intent = new Intent(activity, LivePlayer24htvVitrinaActivity.class);
        intent.putExtra("channel_id", channel.id);
        activity.startActivity(intent);
    }
}
