/*
 * Robolectric tests of MainActivity, run against the in-process ApiServer. Each test resets the
 * server and the app's static state, signs a phone in and builds the activity. signedIn then hands
 * the sign-in screen's result back and waits until the main list gets its MainFilterAdapter. The
 * tests bind rows with getView and check the visibility and item counts of each row's list.
 * Network answers arrive on the main looper, so every wait goes through waitFor, which runs that
 * looper. Some tests change ApiServer.data, an item of the adapter or Garbage.reload_channel_rec
 * before binding, and the next setUp loads that state anew.
 */
package ru.ag.a24htv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.ag.a24htv.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final int PROMO = 0, CAST = 3, ARCHIVE = 4, ARCHIVE_VIDEO = 5, PROGRAM = 6, VIDEO = 7, CHANNEL = 8, COLLECTION = 9;

    MainActivity activity;
    ListView rows;

    @Before
    public void setUp() throws Exception {
        // Reloads the server's state and clears the tokens, so the token registered by the next
        // line must come after this call.
        TestSupport.start();
        // Puts the token in ApiServer.tokens and in User.access_token, so requests from the
        // activity are answered for this phone.
        TestSupport.signIn("37120000001");
        // setup() takes the activity to the resumed state; by then it has asked for
        // AuthorizationActivity, and that request stays pending until signedIn answers it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = activity.findViewById(R.id.mainList);
    }

    /** Hands sign-in's result back, as the host does, and waits for the rows. */
    MainFilterAdapter signedIn() throws Exception {
        // getNextStartedActivity takes the pending sign-in intent off the queue. RESULT_OK is -1,
        // which is not the 1 that closes the app in the next test.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The adapter is set only after the filters come back from the server; waitFor gives up
        // with an AssertionError after about ten seconds.
        waitFor(() -> rows.getAdapter() != null);
        return (MainFilterAdapter) rows.getAdapter();
    }

    RecyclerView list(View row) {
        return row.findViewById(R.id.itemsList);
    }

    @Test
    public void launcherOpensSignInAndResultOneClosesTheApp() {
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(activity).receiveResult(signIn, 1, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherResultShowsARowPerFilterAndTheDrawer() throws Exception {
        MainFilterAdapter adapter = signedIn();
        // One row for each of the ten served filters, so positions 0 to 9 match the constants
        // above.
        assertEquals(10, adapter.getCount());
        assertEquals("channel", adapter.getItem(CHANNEL).type);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getCount());
        assertEquals("Видеотека", drawer.getItemAtPosition(4));
        assertTrue(!activity.isFinishing());
        assertEquals(View.GONE, activity.progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.closeSpinner).getVisibility());
    }

    @Test
    public void selectItemChecksTheEntryAndShowsItsName() throws Exception {
        signedIn();
        activity.selectItem(3);
        assertEquals(3, ((ListView) activity.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertEquals("Сериалы", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void phonePromoPagerLoopsOverCopiesAtTheEdges() throws Exception {
        // A null convertView makes the adapter inflate a new row instead of rebinding an old one.
        View row = signedIn().getView(PROMO, null, rows);
        ViewPager pager = row.findViewById(R.id.viewpagerTop);
        // Five pages starting at 1 fit three promos with a copy at each end; the tablet strip in
        // the next test shows those three.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, list(row).getVisibility());

        // A non-smooth setCurrentItem leaves the pager idle, so no state change reaches the
        // listeners. The test reads the private listener list and delivers SCROLL_STATE_IDLE
        // itself.
        Field field = ViewPager.class.getDeclaredField("mOnPageChangeListeners");
        field.setAccessible(true);
        pager.setCurrentItem(0, false);
        for (ViewPager.OnPageChangeListener listener : (List<ViewPager.OnPageChangeListener>) field.get(pager)) {
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        // Page 0 is the copy of the last promo, so the pager jumps to the real one at 3; page 4
        // copies the first and leads back to 1.
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(4, false);
        for (ViewPager.OnPageChangeListener listener : (List<ViewPager.OnPageChangeListener>) field.get(pager)) {
            listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPromoIsAStrip() throws Exception {
        View row = signedIn().getView(PROMO, null, rows);
        assertEquals(View.GONE, row.findViewById(R.id.slideshowPromo).getVisibility());
        assertEquals(3, list(row).getAdapter().getItemCount());
    }

    @Test
    public void historyRowsShowFetchedItemsAndReuseTheCache() throws Exception {
        MainFilterAdapter adapter = signedIn();
        for (int position : new int[] {ARCHIVE, ARCHIVE_VIDEO}) {
            RecyclerView list = list(adapter.getView(position, null, rows));
            // Right after binding, the history list stays hidden because its items are still being
            // fetched.
            assertEquals(View.GONE, list.getVisibility());
            waitFor(() -> list.getVisibility() == View.VISIBLE);
            assertEquals(1, list.getAdapter().getItemCount());

            // Binding the same position again shows the list at once with the same adapter, so the
            // fetched items are kept and not fetched again.
            RecyclerView again = list(adapter.getView(position, null, rows));
            assertEquals(View.VISIBLE, again.getVisibility());
            assertSame(list.getAdapter(), again.getAdapter());
        }
    }

    @Test
    public void reboundRowsShowOnlyTheirNewFilterAndHistoryIsFetchedOnce() throws Exception {
        MainFilterAdapter adapter = signedIn();
        // Two rows are bound to ARCHIVE before any answer arrives.
        RecyclerView first = list(adapter.getView(ARCHIVE, null, rows)), second = list(adapter.getView(ARCHIVE, null, rows));
        waitFor(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE);
        // Both rows show, yet the filter holds one program, so the two binds did not add the
        // history twice.
        assertEquals(1, adapter.getItem(ARCHIVE).programs_list.size());

        // The answer comes after the row was rebound to the programs, which stay.
        Garbage.reload_channel_rec = true;
        View row = adapter.getView(ARCHIVE, null, rows);
        // Rebinds the same row view to PROGRAM before the new history answer arrives.
        adapter.getView(PROGRAM, row, rows);
        waitFor(() -> adapter.getItem(ARCHIVE).programs_list.size() > 0);
        // Two is PROGRAM's count (see the list test below), not ARCHIVE's, so the late answer did
        // not replace the rebound row's items.
        assertEquals(2, list(row).getAdapter().getItemCount());

        adapter.getView(CAST, row, rows);
        // The cast row clears the adapter left on the reused view.
        assertNull(list(row).getAdapter());
    }

    @Test
    public void historyRowsStayHiddenWithoutRecommendations() throws Exception {
        // The fetch now returns empty arrays; the change lasts only until the next setUp reloads
        // data.json.
        ApiServer.data.getJSONObject("recommended").put("programs", new JSONArray()).put("videos", new JSONArray());
        MainFilterAdapter adapter = signedIn();
        for (int position : new int[] {ARCHIVE, ARCHIVE_VIDEO}) {
            View row = adapter.getView(position, null, rows);
            // An adapter shows that the answer has come, so the hidden list and title below come
            // from the empty result and not from waiting.
            waitFor(() -> list(row).getAdapter() != null);
            assertEquals(View.GONE, list(row).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
        }
    }

    @Test
    public void channelRowIsATwoRowGridOfRecommendedChannels() throws Exception {
        RecyclerView list = list(signedIn().getView(CHANNEL, null, rows));
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Two spans make the channel grid two rows high; the server returns four recommended
        // channels.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void listRowsShowTheirItemsOrHideWhenEmpty() throws Exception {
        MainFilterAdapter adapter = signedIn();
        for (int position : new int[] {PROGRAM, VIDEO, COLLECTION}) {
            View row = adapter.getView(position, null, rows);
            assertEquals(View.VISIBLE, row.findViewById(R.id.title).getVisibility());
            assertEquals(2, list(row).getAdapter().getItemCount());
        }
        adapter.getItem(PROGRAM).programs_list = new ArrayList<>();
        adapter.getItem(VIDEO).videos_list = null;
        adapter.getItem(COLLECTION).collections_list = new ArrayList<>();
        for (int position : new int[] {PROGRAM, VIDEO, COLLECTION}) {
            View row = adapter.getView(position, null, rows);
            assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
            assertEquals(View.GONE, list(row).getVisibility());
        }
    }

    @Test
    public void unbindClearsTheViewsAndRefusesASecondCall() {
        // The binding is made again on the activity that setup already bound, and unbind then sets
        // its views to null.
        MainActivity_ViewBinding binding = new MainActivity_ViewBinding(activity);
        binding.unbind();
        assertNull(activity.mDrawerList);
        // A second unbind on the same binding throws IllegalStateException.
        assertThrows(IllegalStateException.class, binding::unbind);
    }
}
