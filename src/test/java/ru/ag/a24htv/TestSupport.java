package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

/**
 * Runs the API stand-in for the tests, points both clients at it and clears what a test before
 * left in the app's static state.
 */
public class TestSupport {

    public static String start() throws Exception {
        String host = "http://localhost:" + ApiServer.start(0) + "/v2";
        Context context = RuntimeEnvironment.getApplication();
        Api24htv.getInstance(context).setHost(host);
        Api24htv2.getInstance(context).setHost(host);
        User.channelsLoaded = false;
        User.new_user = false;
        User.channels = new ArrayList<>();
        User.subscriptions = new ArrayList<>();
        Garbage.channels = new ArrayList<>();
        Garbage.filters = new ArrayList<>();
        Garbage.videoFilters = new ArrayList<>();
        // A click's debouncing is reset on the main looper, which the test before may have cleared.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        return host;
    }

    /** Gives the registered phone a signed-in token, as the code step would. */
    public static void signIn(String phone) {
        ApiServer.tokens.put("token-" + phone, phone);
        User.access_token = "token-" + phone;
    }

    /** Taps the view, then lets the click's debouncing reset, as the next frame would. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the network answers come. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(5);
        }
    }
}
