/*
 * Sets up shared state when the process starts, and offers two helpers: the navigation bar's
 * height and a pass-through for analytics events.
 */
package ru.ag.a24htv;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;

public class Application24htv extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The fonts are built once here, so every screen shares the same Typeface objects.
        Garbage.fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        Garbage.fontSemibold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Must run before User.load, which copies Garbage.deviceId into User.
        Garbage.loadDeviceId(this);
        User.load(this);
    }

    /**
     * Height of the system's navigation bar in pixels, 0 where it has none.
     */
    public static int getNavbarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform defines no such dimension, which is why the
        // next line checks for it.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void sendGAEvent(FirebaseAnalytics analytics, Bundle bundle, String event) {
        analytics.logEvent(event, bundle);
    }
}
