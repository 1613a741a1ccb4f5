/*
 * Runs the main screen. onCreate binds the views and starts the sign-in activity for a result.
 * onActivityResult then either closes this screen or calls loadFilters. loadFilters fetches the
 * filters, fills the drawer with two fixed entries followed by the program filter names and then
 * the video filter names, and finally fetches the main rows and sets a MainFilterAdapter on the
 * list. The parental PIN overlay shares parentalChannel between showParentalDialog(Channel) and
 * the PIN watcher, which starts that channel once the typed text equals the stored PIN. The
 * spinner stays up from loadFilters until the rows arrive or either request fails.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;

/**
 * The main screen: opens sign-in first, then shows the drawer of filters and one row per
 * main-screen filter. Its views are bound by MainActivity_ViewBinding.
 */
public class MainActivity extends Basic24htvActivity implements HasBuyDialog {

    /**
     * ButterKnife.bind in onCreate fills these views, so nothing may touch them before that call.
     */
    DrawerLayout mDrawerLayout;
    CustomStickyHeaderListView mDrawerList;
    RelativeLayout mDrawerPane;
    TextView mTitleTextView;
    ImageView mSearchWidget;
    RelativeLayout user_phone_container;
    LinearLayout parentPinLayout;
    EditText code;
    TextView current_profile_name;
    SelectableRoundedImageView current_profile_img;
    ImageView profileBackground;
    BlurringView profileBlur;
    ImageView toProfileImg;
    BlurringView modalBlur;
    ProgressBar progress;

    /**
     * Holds the channel that is waiting for the PIN, read when the typed code matches. Hiding the
     * overlay does not clear it, so only the watcher's visibility check keeps an old channel from
     * starting.
     */
    Channel parentalChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the listeners below, because mDrawerList and code stay null until bound.
        ButterKnife.bind(this);

        // Tapping drawer entry N only checks it, sets the title and closes the drawer.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> selectItem(position));
        // The PIN opens the channel as soon as it is typed in full.
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility check means text set while the overlay is hidden cannot start a
                // channel. The compare is exact: with PIN 1234, typing 123 does nothing and the
                // fourth digit starts the channel.
                if (parentPinLayout.getVisibility() == View.VISIBLE && s.toString().equals(User.parent_control_pin)) {
                    // The overlay is hidden before the player starts, so it is gone when the user
                    // comes back.
                    hideParental();
                    Garbage.startChannel(MainActivity.this, parentalChannel, 0, -1, "");
                }
            }
        });

        // Sign-in runs on every creation with request code 0; the drawer and rows load only after
        // it returns.
        startActivityForResult(new Intent(this, AuthorizationActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AuthorizationActivity finishes with 1 when the user backs out of its phone step, so this
        // screen closes too. Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0),
        // loads the filters. requestCode is not checked.
        if (resultCode == 1) {
            finish();
            return;
        }
        loadFilters();
    }

    /**
     * Loads the program and video filters into the drawer, then the main screen's rows.
     */
    void loadFilters() {
        // Hidden again by stop when either request fails, or after the rows are set.
        showProgress(View.VISIBLE);
        final Api24htv api = Api24htv.getInstance(this);
        // One failure handler serves both requests.
        final APICallback stop = (response, error) -> showProgress(View.GONE);
        api.getFilters((response, error) -> {
            try {
                JSONObject filters = new JSONObject(response.toString());
                Garbage.filters = Garbage.parse(filters.getJSONArray("programs"), ProgramFilter::new);
                Garbage.videoFilters = Garbage.parse(filters.getJSONArray("videos"), VideoFilter::new);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This order sets the positions selectItem uses: 0 is the main screen, 1 the channels,
            // then the program filters, then the video filters. With three program filters, the
            // first video filter lands at position 5.
            ArrayList<String> entries = new ArrayList<>();
            entries.add(getString(R.string.main_screen));
            entries.add(getString(R.string.channels));
            for (ProgramFilter filter : Garbage.filters) {
                entries.add(filter.name);
            }
            for (VideoFilter filter : Garbage.videoFilters) {
                entries.add(filter.name);
            }
            mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, entries));

            // Rows are requested only after the drawer adapter is set, so both lists are ready
            // when the spinner hides.
            api.getMainFilters((rows, error2) -> {
                ArrayList<GlobalFilter> items = Garbage.parse(rows, GlobalFilter::new);
                ((ListView) findViewById(R.id.mainList)).setAdapter(new MainFilterAdapter(this, R.layout.global_filter_item, items));
                showProgress(View.GONE);
            }, stop);
        }, stop);
    }

    /**
     * Checks drawer entry position (0 the main screen, 1 the channels, then the program filters,
     * then the video filters), shows its name as the title and closes the drawer.
     */
    public void selectItem(int position) {
        mDrawerList.setItemChecked(position, true);
        // getItemAtPosition returns the adapter's String entry, so this cast holds only while the
        // drawer uses the string ArrayAdapter from loadFilters.
        mTitleTextView.setText((String) mDrawerList.getItemAtPosition(position));
        mDrawerLayout.closeDrawer(mDrawerPane);
    }

    public void showPromoDialog() {
        modalBlur.setVisibility(View.VISIBLE);
        findViewById(R.id.promoDialog).setVisibility(View.VISIBLE);
    }

    void modalClose() {
        modalBlur.setVisibility(View.GONE);
        findViewById(R.id.promoDialog).setVisibility(View.GONE);
    }

    void hideParental() {
        // Only hides the overlay; parentalChannel and the typed code remain.
        parentPinLayout.setVisibility(View.GONE);
    }

    void toProfileImg() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Hides only the spinner; nothing here cancels loadFilters' requests.
     */
    void closeSpinner() {
        showProgress(View.GONE);
    }

    /** The progress spinner and its closeSpinner label show and hide together. */
    void showProgress(int visibility) {
        progress.setVisibility(visibility);
        // Looked up on each call rather than bound like the spinner.
        findViewById(R.id.closeSpinner).setVisibility(visibility);
    }

    /**
     * Lists the packets that hold what was asked for; choosing one opens its screen.
     */
    @Override
    public void showDialog(final ArrayList<Packet> available, String string_price, int cost) {
        // Names keep the order of available, so the tapped index which maps back to the same
        // Packet. An empty list shows the price title with no items.
        String[] names = new String[available.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = available.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(string_price)
                .setItems(names, (dialog, which) -> {
                    Intent intent = new Intent(this, PacketActivity.class);
                    intent.putExtra("packet_id", available.get(which).id);
                    // Uses request code 0 like sign-in, so a return from this screen goes through
                    // onActivityResult and reloads the filters unless the result is 1.
                    startActivityForResult(intent, 0);
                })
                .show();
    }

    @Override
    public void showParentalDialog(int i) {

    }

    @Override
    public void showParentalDialog(Channel channel) {
        parentalChannel = channel;
        // Clears the code while the overlay is still hidden, so the watcher ignores the change,
        // then shows the overlay.
        code.setText("");
        parentPinLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showParentalDialog(Program.Episode episode) {

    }

    @Override
    public void showParentalDialog(UserProfile profile) {

    }

    @Override
    public void showParentalDialog(Video.Episode episode) {

    }
}
