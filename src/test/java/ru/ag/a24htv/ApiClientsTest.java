/*
 * Checks both API clients against the local server that TestSupport.start launches. Api24htv takes
 * separate success and failure callbacks. Each Api24htv2 call returns an object that takes a
 * single (response, error) subscriber. The tests cover three things: setHost redirects later
 * calls, an error response reaches the caller as a VolleyError with its status and body, and
 * success callbacks run on the main looper.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.ag.a24htv.TestSupport.waitFor;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both API clients against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    String host;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks write results into these slots and waitFor polls them, because answers arrive
     * asynchronously. JUnit builds a fresh instance for each test, so the slots start empty.
     */
    Object[] answer = new Object[3];

    @Before
    public void setUp() throws Exception {
        host = TestSupport.start();
    }

    @Test
    public void callsReachTheHostThatSetHostGives() throws Exception {
        // Nothing is expected to listen on port 1, so both calls must fail before the host is
        // switched back.
        Api24htv.getInstance(context).setHost("http://localhost:1/v2");
        Api24htv2.getInstance(context).setHost("http://localhost:1/v2");
        Api24htv.getInstance(context).getChannels((r, e) -> { }, (r, e) -> answer[0] = e);
        Api24htv2.getInstance(context).getUserNetwork().subscribe((r, e) -> answer[1] = e);
        waitFor(() -> answer[0] != null && answer[1] != null);

        Api24htv.getInstance(context).setHost(host);
        Api24htv2.getInstance(context).setHost(host);
        Api24htv.getInstance(context).getChannels((r, e) -> answer[0] = r, (r, e) -> { });
        Api24htv2.getInstance(context).getUserNetwork().subscribe((r, e) -> answer[1] = r);
        // Api24htv hands over the body as a String and Api24htv2 as a JSONObject. These type
        // checks also tell the new answers apart from the errors still stored from the first half.
        waitFor(() -> answer[0] instanceof String && answer[1] instanceof JSONObject);
        assertTrue(answer[0].toString().contains("\"Первый\""));
        assertEquals("LV", ((JSONObject) answer[1]).getString("country"));
    }

    @Test
    public void anErrorsBodyReachesTheCaller() throws Exception {
        Api24htv2.getInstance(context).sendPhone("37199999999").subscribe((r, e) -> answer[0] = e);
        Api24htv.getInstance(context).getUserSelf((r, e) -> { }, (r, e) -> answer[1] = e);
        waitFor(() -> answer[0] != null && answer[1] != null);
        VolleyError phone = (VolleyError) answer[0];
        assertEquals(400, phone.networkResponse.statusCode);
        // The error body is read from the raw networkResponse bytes as UTF-8.
        assertTrue(new String(phone.networkResponse.data, "UTF-8").contains("Invalid phone."));
        assertEquals(401, ((VolleyError) answer[1]).networkResponse.statusCode);
    }

    @Test
    public void successArrivesOnTheMainThread() throws Exception {
        Api24htv2.getInstance(context).getUserNetwork().subscribe((r, e) -> {
            answer[0] = r;
            // Records the looper of the thread that runs the callback.
            answer[1] = Looper.myLooper();
        });
        Api24htv.getInstance(context).getFilters((r, e) -> answer[2] = Looper.myLooper(), (r, e) -> { });
        waitFor(() -> answer[0] != null && answer[2] != null);
        assertSame(Looper.getMainLooper(), answer[1]);
        assertSame(Looper.getMainLooper(), answer[2]);
    }
}
