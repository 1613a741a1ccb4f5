package ru.ag.a24htv.AuthorizationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.ag.a24htv.TestSupport.waitFor;

import android.view.View;

import apistub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;
import ru.ag.a24htv.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @Test
    public void networkInfoFillsFields() throws Exception {
        AuthorizationActivity activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE);
        assertEquals("127.0.0.1", User.ip);
        assertEquals("LV", User.country);
        assertEquals(7, Garbage.providerId);
        assertTrue(Garbage.termsUrl.endsWith("/terms"));
    }
}
