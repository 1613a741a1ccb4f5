/*
 * Signs a user in, opens MainActivity and answers its sign-in request with RESULT_OK so it loads
 * the rows. Each promo is tapped by building a MainFilterAdapter.PromoBanner for a row and index
 * and clicking its image. Each test checks what the tap starts or shows: a content screen with an
 * id extra, a drawer entry, the player, the PIN overlay, a provider error, a packet dialog or the
 * promo dialog. Analytics events go to ShadowAnalytics instead of being sent, so tests can compare
 * their names in order.
 */
package ru.ag.a24htv.DataAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.a24htv.TestSupport.click;
import static ru.ag.a24htv.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.LivePlayer24htvVitrinaActivity;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;
import ru.ag.a24htv.TestSupport;
import ru.ag.a24htv.VODActivity;

/**
 * Taps on the promos of the main screen's rows, as MainActivity shows them for a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PromoTapsTest.ShadowAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class PromoTapsTest {

    /** Records the analytics events instead of sending them. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Cleared in setUp so that each test sees only its own events.
         */
        static final ArrayList<String> events = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle params) {
            // Keeps only the event name; the parameters are dropped.
            events.add(name);
        }
    }

    MainActivity activity;
    MainFilterAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        TestSupport.signIn("37120000001");
        ShadowAnalytics.events.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // MainActivity starts sign-in in onCreate. Delivering RESULT_OK (-1), which is not 1,
        // makes it call loadFilters.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        ListView rows = activity.findViewById(R.id.mainList);
        // The adapter appears only after both filter requests have returned.
        waitFor(() -> rows.getAdapter() != null);
        adapter = (MainFilterAdapter) rows.getAdapter();
    }

    /** Taps promo index of row, as its banner in the row's pager. */
    Intent tap(int row, int index) throws InterruptedException {
        // PromoBanner is an inner class, so it is built through the adapter instance around the
        // row's promo at that index.
        MainFilterAdapter.PromoBanner banner = adapter.new PromoBanner(activity, adapter.getItem(row).promo_list.get(index));
        // Both positions go into the analytics name with the index first: tap(0, 1) logs
        // promo_wide_1_0_click.
        banner.setGlobalFilterPosition(row);
        banner.setLocalPosition(index);
        banner.img.performClick();
        waitFor(() -> true);
        // Consumes the next started activity, or returns null when the tap started none, so each
        // tap sees only its own start.
        return shadowOf(activity).getNextStartedActivity();
    }

    void assertOpens(Class<?> screen, String key, int id, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extra reads as -1, which fails any real id.
        assertEquals(id, intent.getIntExtra(key, -1));
    }

    void assertDrawerEntry(int position, String title) {
        assertEquals(position, ((ListView) activity.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void programVideoAndPacketPromosOpenTheirScreensAndSendMetrics() throws Exception {
        assertOpens(ProgramActivity.class, "program_id", 101, tap(0, 0));
        assertOpens(VODActivity.class, "video_id", 201, tap(0, 1));
        assertOpens(PacketActivity.class, "packet_id", 3, tap(0, 2));
        assertEquals("[promo_wide_0_0_click, promo_wide_1_0_click, promo_wide_2_0_click]", ShadowAnalytics.events.toString());
    }

    @Test
    public void filterPromosSelectTheDrawerEntryOrOpenASubfilterScreen() throws Exception {
        // Promos that point at a drawer filter start nothing; they check that entry and set the
        // title.
        assertNull(tap(1, 0));
        assertDrawerEntry(2, "Фильмы");
        assertOpens(SubfilterActivity.class, "filter_id", 11, tap(1, 1));
        assertNull(tap(1, 2));
        assertDrawerEntry(5, "Клипы");
        // A video subfilter with children of its own under a "subfilter" template: its parent.
        assertNull(tap(1, 3));
        assertDrawerEntry(4, "Видеотека");
        // Genre promos open GenreActivity with their own genre id.
        assertOpens(GenreActivity.class, "genre_id", 32, tap(1, 4));
        assertOpens(GenreActivity.class, "genre_id", 41, tap(1, 5));
    }

    @Test
    public void channelPromoWaitsForChannelsThenOpensThePlayer() throws Exception {
        Garbage.channels = Garbage.parse("[{\"id\":1,\"name\":\"Первый\"}]", ru.ag.a24htv.Data.Channel::new);
        // With Garbage.channels set but the user's channels not yet loaded, the tap starts
        // nothing, yet it still logs the click and select_content.
        assertNull(tap(2, 0));
        Garbage.loadChannels(activity);
        // The same promo opens the player for channel 1 only after User.channelsLoaded is set.
        waitFor(() -> User.channelsLoaded);
        Intent player = tap(2, 0);
        assertOpens(LivePlayer24htvVitrinaActivity.class, "channel_id", 1, player);
        assertEquals("[promo_wide_0_2_click, select_content, promo_wide_0_2_click, select_content]", ShadowAnalytics.events.toString());
    }

    @Test
    public void adultChannelAsksForThePin() throws Exception {
        Garbage.loadChannels(activity);
        waitFor(() -> User.channelsLoaded);
        View pin = activity.findViewById(R.id.parentPinLayout);
        // This channel needs the PIN: the overlay shows and nothing starts until the code is
        // typed.
        assertNull(tap(2, 1));
        assertEquals(View.VISIBLE, pin.getVisibility());
        click(activity.findViewById(R.id.cancelDialog));
        assertEquals(View.GONE, pin.getVisibility());

        tap(2, 1);
        EditText code = activity.findViewById(R.id.code);
        // A wrong code leaves the overlay up; 1234 matches the stored PIN, hides it and starts the
        // player for channel 2 through MainActivity's text watcher.
        code.setText("0000");
        assertNull(shadowOf(activity).getNextStartedActivity());
        code.setText("1234");
        assertEquals(View.GONE, pin.getVisibility());
        assertOpens(LivePlayer24htvVitrinaActivity.class, "channel_id", 2, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pausedChannelShowsTheProvidersError() throws Exception {
        Garbage.loadChannels(activity);
        waitFor(() -> User.channelsLoaded);
        // A paused channel starts nothing and shows a dialog whose message names the provider.
        assertNull(tap(2, 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Провайдер-Тест"));
    }

    @Test
    public void channelOutsideTheUsersListOffersItsPackets() throws Exception {
        Garbage.loadChannels(activity);
        waitFor(() -> User.channelsLoaded);
        tap(2, 3);
        // The packet dialog may appear after the tap returns, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView packets = dialog.getListView();
        assertEquals(2, packets.getCount());
        assertEquals("Кинозал", packets.getItemAtPosition(0));
        // The second of the two packets opens PacketActivity with id 4.
        packets.performItemClick(null, 1, 1);
        assertOpens(PacketActivity.class, "packet_id", 4, shadowOf(activity).getNextStartedActivity());

        // Kinozal bought after the user's channels were loaded: its unpaused subscription plays it.
        User.subscriptions.addAll(Garbage.parse("[{\"id\":3}]", ru.ag.a24htv.Data.Packet::new));
        Intent[] player = {tap(2, 3)};
        // The player may start after tap returns, so the loop keeps polling until it consumes a
        // started activity.
        waitFor(() -> player[0] != null || (player[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertOpens(LivePlayer24htvVitrinaActivity.class, "channel_id", 4, player[0]);
    }

    @Test
    public void imageAndTextPromosShowThePromoDialog() throws Exception {
        View dialog = activity.findViewById(R.id.promoDialog);
        TextView text = activity.findViewById(R.id.dialogText);
        // Promo 4 has an image, shown with its text; modalClose hides the dialog again.
        tap(2, 4);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogImage).getVisibility());
        assertEquals("Все премьеры месяца", text.getText().toString());
        click(activity.findViewById(R.id.modalClose));
        assertEquals(View.GONE, dialog.getVisibility());

        // Promo 5 has no image, so the image view is gone and a header shows above the text.
        tap(2, 5);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dialogImage).getVisibility());
        assertEquals("Новости сервиса", ((TextView) activity.findViewById(R.id.dialogHeader)).getText().toString());
        assertEquals("Теперь архив хранится 14 дней", text.getText().toString());
    }
}
