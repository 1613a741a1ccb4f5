/*
 * Sends GET requests for channels, packets, filters and the user's own data through one Volley
 * queue, and hands each answer to a pair of callbacks. Each public method only picks a path. The
 * private get adds the host before the path and the user's access token after it. The host comes
 * from resources once, and setHost can replace it for later calls.
 */
package ru.ag.a24htv;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ru.ag.a24htv.Data.User;

/**
 * The server's API with callbacks: ok gets the body text, err the VolleyError.
 */
public class Api24htv {
    private static Api24htv instance;

    private final RequestQueue queue;
    private String host;

    private Api24htv(Context context) {
        // The application context keeps the queue from holding on to the activity that first asked
        // for the instance.
        queue = Volley.newRequestQueue(context.getApplicationContext());
        // Read once, when the singleton is built; setHost replaces it for every request built
        // afterwards.
        host = context.getString(R.string.api_host);
    }

    /**
     * Only the first caller's context builds the instance, and later contexts are ignored.
     * synchronized stops two threads from building two queues.
     */
    public static synchronized Api24htv getInstance(Context context) {
        if (instance == null) {
            instance = new Api24htv(context);
        }
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void getChannels(APICallback ok, APICallback err) {
        get("/channels", ok, err);
    }

    public void getChannelPacket(int channelId, APICallback ok, APICallback err) {
        get("/channels/" + channelId + "/packets", ok, err);
    }

    public void getUserSelf(APICallback ok, APICallback err) {
        get("/users/self", ok, err);
    }

    public void getUserChannels(APICallback ok, APICallback err) {
        get("/users/self/channels", ok, err);
    }

    public void getUserSubscriptions(APICallback ok, APICallback err) {
        get("/users/self/subscriptions", ok, err);
    }

    public void getUserProgramsRecommended(APICallback ok, APICallback err) {
        get("/users/self/recommended/programs", ok, err);
    }

    public void getUserVideosRecommended(APICallback ok, APICallback err) {
        get("/users/self/recommended/videos", ok, err);
    }

    public void getUserChannelsRecommended(APICallback ok, APICallback err) {
        get("/users/self/recommended/channels", ok, err);
    }

    public void getFilters(APICallback ok, APICallback err) {
        get("/filters", ok, err);
    }

    public void getMainFilters(APICallback ok, APICallback err) {
        get("/filters/main", ok, err);
    }

    private void get(String path, final APICallback ok, final APICallback err) {
        // The token is read at each call, so a token changed after sign-in applies to the next
        // request. For example, the host plus /channels gives host/channels?access_token= followed
        // by the token.
        String url = host + path + "?access_token=" + User.access_token;
        // Volley runs the request off the main thread and delivers to the listeners on the main
        // thread. Only one of ok and err is called, and the other argument is always null.
        queue.add(new StringRequest(Request.Method.GET, url,
                response -> ok.callback(response, null),
                error -> err.callback(null, error)));
    }
}
