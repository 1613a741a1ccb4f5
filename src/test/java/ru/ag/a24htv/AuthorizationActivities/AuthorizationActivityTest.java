/*
 * Drives AuthorizationActivity through sign-in against the local ApiServer; the tests read and
 * change its data, codes and tokens maps directly. open() waits until either the phone form shows
 * or ProfileActivity is started. Tests then type into the form and check User, Garbage, stored
 * preferences and the server's records. Typed digits reach the server with the 371 prefix it keys
 * on, so 20000001 becomes 37120000001. The cases run from network info and stored device ids,
 * through the phone and code steps and the device list, to leaving with result 1.
 */
package ru.ag.a24htv.AuthorizationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.a24htv.TestSupport.click;
import static ru.ag.a24htv.TestSupport.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import apistub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.ProfileActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {
    /**
     * Base URL from TestSupport.start, kept so a test can point a client at another path on the
     * same server.
     */
    String host;
    AuthorizationActivity activity;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.start();
    }

    /** Opens the screen as MainActivity does and waits until the form or the profile shows. */
    AuthorizationActivity open() throws Exception {
        // setup() runs create, start and resume, but the screen's requests finish asynchronously,
        // hence the wait below.
        activity = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        // Two outcomes: the form for a device that is not signed in, or a started ProfileActivity
        // when the stored device is accepted.
        waitFor(() -> activity.findViewById(R.id.content_frame).getVisibility() == View.VISIBLE
                || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** Types the number and presses the button, then waits for the code step or a toast. */
    void sendPhone(String digits) throws Exception {
        activity.user_login.setText(digits);
        click(activity.action_button);
        // Either the code step opens or a toast reports a failure; callers tell the two apart
        // afterwards.
        waitFor(() -> activity.passwordLayout.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null);
    }

    Intent profile() throws Exception {
        // Consumes the started intent, so a later peek sees only newer starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    int buttonColor() {
        // The button's fill color changes with whether the typed number is long enough, so tests
        // compare it before and after.
        return ((GradientDrawable) activity.action_button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void networkInfoFillsTheFieldsAndAProxyMovesBothClients() throws Exception {
        open();
        // Fields the server's network info reports are copied into User and Garbage when the
        // screen opens.
        assertEquals("127.0.0.1", User.ip);
        assertEquals("LV", User.country);
        assertEquals("http://localhost/static/", Garbage.static_url);
        assertEquals(7, Garbage.providerId);
        assertEquals("http://localhost/agreement", Garbage.agreementUrl);
        assertEquals("http://localhost/terms", Garbage.termsUrl);
        assertEquals("http://localhost/privacy", Garbage.privacyUrl);

        // A proxy that answers nothing: after it, calls of both clients fail.
        ApiServer.data.getJSONObject("provider").put("proxy", "http://localhost:1/");
        // Reopening reads the changed provider data, so the proxy is in place before the calls
        // below.
        open();
        Object[] failures = new Object[2];
        Api24htv.getInstance(activity).getChannels((r, e) -> { }, (r, e) -> failures[0] = e);
        Api24htv2.getInstance(activity).getUserNetwork().subscribe((r, e) -> failures[1] = e);
        // Both failing shows that the proxy replaced the host of each client.
        waitFor(() -> failures[0] != null && failures[1] != null);
    }

    @Test
    public void storedDeviceSignsInAndRefusedDeviceShowsTheForm() throws Exception {
        // A device id the server accepts signs in without the form.
        User.deviceId = "tv-livingroom";
        open();
        Intent profile = profile();
        assertTrue(User.isAuthorized);
        // Result code 5 from the profile screen becomes this screen's own result, and the screen
        // finishes.
        shadowOf(activity).receiveResult(profile, 5, null);
        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A refused device leaves User.isAuthorized false and shows the form without starting
        // anything.
        User.deviceId = "unknown-device";
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_frame).getVisibility());
        assertFalse(User.isAuthorized);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutStoredIdANewOneIsMadeSavedAndReused() throws Exception {
        // An empty id read back from storage, a string equal to "" but not the literal itself.
        User.deviceId = new String("");
        // A new 36-character id is made and held in both Garbage and User.
        open();
        assertNull(shadowOf(activity).getNextStartedActivity());
        String id = Garbage.deviceId;
        assertEquals(36, id.length());
        assertEquals(id, User.deviceId);
        Garbage.deviceId = "";
        User.deviceId = "";
        ((Application24htv) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(id, User.deviceId);
    }

    @Test
    public void eightDigitsOpenTheCodeStepAndOtherLengthsSendNothing() throws Exception {
        open();
        // Seven digits keep the button's color, and a click sends nothing, as the empty codes map
        // shows.
        activity.user_login.setText("2000000");
        int disabled = buttonColor();
        click(activity.action_button);
        waitFor(() -> true);
        assertTrue(ApiServer.codes.isEmpty());
        // An eighth digit changes the button's color.
        activity.user_login.setText("20000001");
        assertNotEquals(disabled, buttonColor());

        sendPhone("20000001");
        assertTrue(ApiServer.codes.containsKey("37120000001"));
        assertEquals(View.GONE, activity.phoneLayout.getVisibility());
        // The help text ends with the full number, prefix included.
        assertTrue(activity.authHelpText.getText().toString().endsWith(" +37120000001"));
        assertFalse(User.new_user);
    }

    @Test
    public void serverErrorShowsTheToast() throws Exception {
        open();
        // The send-code request fails on the v1 path, which must raise this toast and keep the
        // phone step visible.
        Api24htv2.getInstance(activity).setHost(host.replace("/v2", "/v1"));
        sendPhone("20000001");
        assertEquals("Не удалось отправить код. Проверьте правильность введенного номера", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.phoneLayout.getVisibility());
    }

    @Test
    public void unknownPhoneIsRegisteredAndReachesTheCodeStep() throws Exception {
        open();
        // A number the server does not know is registered first, then gets a code and sets
        // User.new_user.
        sendPhone("12345678");
        assertTrue(ApiServer.data.getJSONObject("users").has("37112345678"));
        assertTrue(ApiServer.codes.containsKey("37112345678"));
        assertEquals(View.VISIBLE, activity.passwordLayout.getVisibility());
        assertTrue(User.new_user);
    }

    @Test
    public void rightCodeSavesTheUserAndOpensTheProfileWrongCodeIsRefused() throws Exception {
        open();
        sendPhone("20000001");
        // Picks a code that always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000. Setting the text alone submits it, with no click.
        activity.user_password.setText("000000".equals(ApiServer.codes.get("37120000001")) ? "111111" : "000000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());

        activity.user_password.setText(ApiServer.codes.get("37120000001"));
        profile();
        // The token the server issued becomes User.access_token, the phone is saved to the user
        // preferences, and this device joins the account's devices.
        assertEquals(ApiServer.tokens.keySet().iterator().next(), User.access_token);
        assertEquals("37120000001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone", ""));
        assertTrue(ApiServer.data.getJSONObject("users").getJSONObject("37120000001").getJSONArray("devices").toString().contains(User.deviceId));
    }

    @Test
    public void fullAccountListsItsDevicesAndRemovingOneSignsIn() throws Exception {
        open();
        // After the code, this account shows a popup listing its three devices instead of signing
        // in, using the screen's own adapter.
        sendPhone("20000002");
        activity.user_password.setText(ApiServer.codes.get("37120000002"));
        waitFor(() -> activity.devicesPopup.getVisibility() == View.VISIBLE);
        ListView devices = activity.devicesList;
        assertEquals(3, devices.getCount());
        assertSame(activity.devAdapter, devices.getAdapter());

        // Removing the first device frees a place: the popup hides, tv-kitchen is gone, this
        // device is added and the profile opens.
        devices.performItemClick(null, 0, 0);
        profile();
        assertEquals(View.GONE, activity.devicesPopup.getVisibility());
        String left = ApiServer.data.getJSONObject("users").getJSONObject("37120000002").getJSONArray("devices").toString();
        assertFalse(left.contains("tv-kitchen"));
        assertTrue(left.contains(User.deviceId));
    }

    @Test
    public void goBackReturnsToThePhoneStepThenClosesWithResultOne() throws Exception {
        open();
        sendPhone("20000001");
        // The first go_back returns from the code step to the phone step. The second closes with
        // result 1, which MainActivity takes as a reason to finish.
        click(activity.findViewById(R.id.go_back));
        assertEquals(View.VISIBLE, activity.phoneLayout.getVisibility());
        assertEquals(View.GONE, activity.passwordLayout.getVisibility());
        assertFalse(activity.isFinishing());

        click(activity.findViewById(R.id.go_back));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void homeItemClosesTheScreen() throws Exception {
        open();
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The home item is reported as handled, and the screen then finishes, possibly after
        // pending work, hence the wait.
        assertTrue(activity.onOptionsItemSelected(home));
        waitFor(() -> activity.isFinishing());
    }
}
