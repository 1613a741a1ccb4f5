/*
 * Wraps the server's JSON endpoints for network info, device registration, phone sign-in, user
 * creation and the device list as RxJava Singles over one Volley queue. Each public method picks
 * an HTTP method, a path and, for POSTs, a JSON body built by body. The private request adds the
 * host and the token and waits for a subscriber before sending.
 */
package ru.ag.a24htv;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.reactivex.Single;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.User;

/**
 * The server's API as RxJava Singles: each answer comes on the main thread, each failure is the
 * VolleyError itself.
 */
public class Api24htv2 {
    private static Api24htv2 instance;

    private final RequestQueue queue;
    private String host;

    private Api24htv2(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
        host = context.getString(R.string.api_host);
    }

    public static synchronized Api24htv2 getInstance(Context context) {
        if (instance == null) {
            instance = new Api24htv2(context);
        }
        return instance;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Single<JSONObject> getUserNetwork() {
        // A null body sends the request with no body.
        return request(Request.Method.GET, "/network", null);
    }

    public Single<JSONObject> authorizeDevice(String deviceId, boolean register) {
        return request(Request.Method.POST, "/devices", body("device_id", deviceId, "register", register));
    }

    public Single<JSONObject> sendPhone(String phone) {
        return request(Request.Method.POST, "/auth/phone", body("phone", phone));
    }

    public Single<JSONObject> postUser(JSONObject user) {
        return request(Request.Method.POST, "/users", user);
    }

    public Single<JSONObject> sendCode(String phone, String code) {
        return request(Request.Method.POST, "/auth/code", body("phone", phone, "code", code));
    }

    public Single<JSONObject> getDevices() {
        return request(Request.Method.GET, "/devices", null);
    }

    public Single<JSONObject> deleteDevice(String id) {
        return request(Request.Method.DELETE, "/devices/" + id, null);
    }

    private Single<JSONObject> request(int method, String path, JSONObject body) {
        // The url and its token are fixed when the Single is built, not when it is subscribed. A
        // Single kept across a sign-in therefore sends the old token.
        final String url = host + path + "?access_token=" + User.access_token;
        // Nothing is sent until subscribe, and each subscription sends its own request.
        // tryOnError, unlike onError, quietly drops the error when the subscriber has already
        // disposed.
        return Single.create(emitter -> queue.add(new JsonObjectRequest(method, url, body, emitter::onSuccess, emitter::tryOnError)));
    }

    /**
     * Builds a JSON object from alternating key and value arguments, and each key must be a
     * String. For example, body("phone", p, "code", c) gives an object holding phone and code.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // put rejects a null key or a non-finite number. Rethrowing unchecked lets callers
            // skip a try block.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
