/*
 * Sends analytics events that carry a single number, through the application's shared helper.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import ru.ag.a24htv.Application24htv;

public class Metrics {
    /**
     * Logs the named event with its value to analytics.
     */
    public static void sendEvent(Context context, String event, int value) {
        Bundle bundle = new Bundle();
        // The number goes under Firebase's standard value parameter, so each event carries exactly
        // one value.
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value);
        Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(context), bundle, event);
    }
}
