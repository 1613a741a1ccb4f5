/*
 * Keeps the signed-in user's state in static fields that the whole app reads. It persists the
 * token, the sign-in flag, the phone and the name to private preferences. It also answers lookups
 * in the user's channels and subscriptions. The device check chains Api24htv2 calls: it authorizes
 * the device, and on a too-many-devices answer it fetches the device list, shows it, and deletes
 * the tapped device before trying again. Garbage.loadDeviceId must have run before load, since
 * load copies its id.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.volley.VolleyError;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.DataAdapters.DevicesListViewAdapter;
import ru.ag.a24htv.ProfileActivity;

/**
 * The signed-in user: what is saved between starts, and the channels and subscriptions that
 * Garbage.loadChannels fills.
 */
public class User {
    /**
     * The preferences file name differs from Garbage's, so the two sets of keys never collide.
     */
    static final String PREFERENCES = "user";

    public static String ip = "";
    public static String country = "";
    public static String deviceId = "";
    public static String access_token = "";
    public static boolean isAuthorized = false;
    public static boolean new_user = false;
    public static String phone = "";
    public static String name = "";

    public static String parent_control_pin = "";
    public static boolean is_parent = false;
    public static boolean request_adult = false;
    public static String providerName = "";
    /**
     * Stays false until the last of Garbage.loadChannels' four chained requests has answered. No
     * method here sets it back to false.
     */
    public static boolean channelsLoaded = false;
    public static ArrayList<Channel> channels = new ArrayList<>();
    public static ArrayList<Packet> subscriptions = new ArrayList<>();

    /**
     * Writes only the token, the sign-in flag, the phone and the name. apply commits
     * asynchronously, so the values change in memory at once but reach disk later.
     */
    public static void save(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("access_token", access_token)
                .putBoolean("isAuthorized", isAuthorized)
                .putString("phone", phone)
                .putString("name", name)
                .apply();
    }

    /**
     * Reads what save wrote; the device id is the one that Garbage loaded.
     */
    public static void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        access_token = preferences.getString("access_token", "");
        isAuthorized = preferences.getBoolean("isAuthorized", false);
        phone = preferences.getString("phone", "");
        name = preferences.getString("name", "");
        deviceId = Garbage.deviceId;
    }

    /**
     * Clears the token and the sign-in flag and saves them. The phone, the name, the loaded
     * channels and the subscriptions stay as they are.
     */
    public static void logout(Context context) {
        access_token = "";
        isAuthorized = false;
        save(context);
    }

    public static boolean hasChannel(int id) {
        return getChannel(id) != null;
    }

    /**
     * Searches the user's own channels by id, not Garbage.channels. The first match wins. null
     * means no match, which is also the answer while the list is still empty.
     */
    public static Channel getChannel(int id) {
        return Garbage.find(channels, id);
    }

    public static boolean hasSubscription(int id) {
        return getSubscription(id) != null;
    }

    /**
     * A linear search of the subscriptions by packet id; it returns the first match, or null.
     */
    public static Packet getSubscription(int id) {
        for (Packet packet : subscriptions) {
            if (packet.id == id) {
                return packet;
            }
        }
        return null;
    }

    /**
     * Registers this device for the signed-in user and opens the profile screen. When the account
     * already holds as many devices as it may, the screen's popup lists them: removing one runs
     * the check again.
     */
    public static void performDeviceCheck(final AuthorizationActivity activity) {
        final Api24htv2 api = Api24htv2.getInstance(activity);
        // The id sent is User.deviceId, which load copied from Garbage; register is passed as
        // true.
        api.authorizeDevice(deviceId, true).subscribe(new DisposableSingleObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Keeps the old token when the answer has no access_token key, since optString
                // falls back to its second argument.
                access_token = response.optString("access_token", access_token);
                isAuthorized = true;
                // Saving first makes the new token persist. loadChannels then builds its urls with
                // that token, since each Api24htv call reads the token when it is made.
                save(activity);
                Garbage.loadChannels(activity);
                // Starts the profile screen with request code 0, on top of the authorization
                // screen, which is not finished here.
                activity.startActivityForResult(new Intent(activity, ProfileActivity.class), 0);
            }

            @Override
            public void onError(Throwable e) {
                // Volley hands a request failure to the error listener as a VolleyError.
                VolleyError error = (VolleyError) e;
                // Only a server answer whose body contains the exact too-many-devices text goes
                // on. A failure without a response, such as no network, or any other message ends
                // the check silently. The body bytes are decoded with the platform's default
                // charset.
                if (error.networkResponse == null || !new String(error.networkResponse.data).contains("Too many devices.")) {
                    return;
                }
                api.getDevices().subscribe(new DisposableSingleObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        final ArrayList<JSONObject> devices = new ArrayList<>();
                        JSONArray array = response.optJSONArray("devices");
                        // A missing devices array gives an empty list, so the popup opens with no
                        // rows.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            devices.add(array.optJSONObject(i));
                        }
                        // The adapter is stored on the activity and replaces any earlier one, so
                        // each retry shows a fresh list.
                        activity.devAdapter = new DevicesListViewAdapter(activity, devices);
                        activity.devicesList.setAdapter(activity.devAdapter);
                        // The tapped position indexes the same list the adapter shows, so it picks
                        // that row's device id. If the delete fails, the popup stays open and
                        // nothing more happens.
                        activity.devicesList.setOnItemClickListener((parent, view, position, id) ->
                                api.deleteDevice(devices.get(position).optString("id")).subscribe(new DisposableSingleObserver<JSONObject>() {
                                    @Override
                                    public void onSuccess(JSONObject deleted) {
                                        activity.devicesPopup.setVisibility(View.GONE);
                                        // Hides the popup and runs the whole check again now that
                                        // a slot is free. If the server still refuses, the list is
                                        // fetched and shown anew.
                                        performDeviceCheck(activity);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                }));
                        // The popup is shown only after the adapter and the tap listener are in
                        // place.
                        activity.devicesPopup.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });
    }
}
