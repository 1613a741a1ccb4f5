/*
 * Sets up a live channel player screen. onCreate binds the layout's views, colours the system bars
 * and styles the toolbar and text, then looks up the channel from the launching intent and puts
 * its name in both titles. initCommonElements must run after ButterKnife.bind because it reads the
 * bound views. It also registers a system UI listener that resizes surfaceContainer and stores
 * thumb_offset while isFullScreen is set. The schedule lists start null and are allocated there,
 * and the class implements HasBuyDialog and UsesScheduleDays.
 */
package ru.ag.a24htv;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelScheduleDay;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleEpisodeArrayAdapter;

public class LivePlayer24htvVitrinaActivity  extends AppCompatActivity
        implements HasBuyDialog, UsesScheduleDays {

    /**
     * Static, so every instance of this activity shares one meter for the life of the process.
     */
    static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    @BindView(R.id.custom_toolbar)RelativeLayout customToolbar;
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.titleFullscreen)
    TextView titleFullscreen;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.startTime) TextView startTimeView;
    @BindView(R.id.endTime) TextView endTimeView;
    @BindView(R.id.current_time) TextView current_time;
    @BindView(R.id.progressContainer) MyHorizontalScrollView progressContainer;
    @BindView(R.id.surfaceContainer) FrameLayout surfaceContainer;
    @BindView(R.id.playpause)ImageView playpause;
    @BindView(R.id.progressBar2)ProgressBar progressBar;
    @BindView(R.id.current_frame)	ImageView current_frame;

    @BindView(R.id.fullscreen_close)ImageView fullscreenClose;
    @BindView(R.id.fav_fullscreen)ImageView favFullscreen;

    @BindView(R.id.fullscreen_toolbar)RelativeLayout fullscreenToolbar;
    @BindView(R.id.toolbar)Toolbar toolbar;

    String configUrl = "https://player.mediavitrina.ru/ctc_ext/platform24_android_app/5d24aaad/sdk.json";

    /**
     * Held as plain Object references, so any use of the player or its fragment needs a cast
     * first.
     */
    Object vitrinaTVPlayer;
    Object vitrinaTVPlayerFragment;

    int countdown = 60;
    int time_watched = 0;
    int seconds = -1;

    /**
     * Set by the system UI listener to half the long side of the real screen, less 2 pixels.
     */
    int thumb_offset;

    /**
     * Null until initCommonElements replaces each of these four lists with an empty ArrayList.
     */
    ArrayList<ChannelScheduleDay> epg_days = null;
    ArrayList<ChannelScheduleDay.Episode> episodes_list = null;
    ArrayList<ChannelScheduleDay.Episode> schedules_episodes_list = null;
    ArrayList<DayOfSchedule> days;

    @BindView(R.id.epgLayout)
    ListView epgLayout;
    ScheduleDayListViewAdapter adapter;
    @BindView(R.id.episodes_array)
    LinearLayout episodes_array;
    ScheduleEpisodeArrayAdapter gridadapter;
    DayOfScheduleAdapter daysAdapter;

    int startTime = 0;
    int endTime = 0;
    int duration = 0;
    int timestamp = 0;
    boolean scrollOn = false;
    boolean sendsTns = true;
    boolean finger_on = false;
    boolean isWide = false;

    ChannelScheduleDay.Episode current_episode;

    Channel channel;

    boolean shouldAutoplay = false;

    int id = 0;

    String screen_url;
    boolean isFullScreen = false;

    String stat_id = "";
    String history_id = "";
    String src = "";
    String img = "";

    TextView dialog_channel_name;
    RelativeLayout dialog_to_profile;
    Toast toastArchive;

    /**
     * The no-argument Handler constructor attaches to the looper of the thread that builds the
     * activity, which is the main thread, so work posted to either handler runs on the UI thread.
     */
    Handler mHandler = new Handler();

    Handler tnsHandler = new Handler();

    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        // Must come before initCommonElements, which dereferences the @BindView fields; unbound,
        // they would still be null.
        ButterKnife.bind(this);
        initCommonElements();

        // A missing extra gives 0; if Garbage.getChannelById finds no channel, channel stays null
        // and both titles keep whatever text the layout gives them.
        id = getIntent().getIntExtra("channel_id", 0);
        channel = Garbage.getChannelById(id);
        if (channel != null) {
            mTitleTextView.setText(channel.name);
            titleFullscreen.setText(channel.name);
        }
    }

    void initCommonElements() {

        // Resets the watched-time counter each time the common setup runs.
        time_watched = 0;

        // Status and navigation bar colours need API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // lets the window paint those bars so the colours show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
            window.setNavigationBarColor(getResources().getColor(R.color.MainBack));
        }
        // When the layout has a Toolbar, it becomes the action bar with an up arrow; customToolbar
        // is hidden here but made visible again below, so it ends visible either way.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        // Logo and title are turned off so the action bar shows only the up arrow and the custom
        // views.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        findViewById(R.id.toPiP).setVisibility(View.GONE);

        // Built once from the string resource, with a long display time.
        toastArchive = Toast.makeText(this, getString(R.string.archive_disabled),
                Toast.LENGTH_LONG);

        mTitleTextView.setTypeface(Garbage.fontSemibold);
        titleFullscreen.setTypeface(Garbage.fontSemibold);
        startTimeView.setTypeface(Garbage.fontRegular);
        endTimeView.setTypeface(Garbage.fontRegular);
        current_time.setTypeface(Garbage.fontRegular);
        // The play/pause control starts hidden.
        playpause.setVisibility(View.GONE);
        // In fullscreen, stretch the player container to the real screen size
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.e("UICHANGE","CALLBACK");
                if(isFullScreen) {
                    Point size = new Point();
                    // getRealSize gives the full physical display, including the areas under the
                    // system bars, so the container can cover the whole screen.
                    getWindowManager().getDefaultDisplay().getRealSize(size);
                    float width = size.x;
                    float height = size.y;
                    Log.e("UIWIDTH",String.valueOf(width));
                    Log.e("UIHEIGHT",String.valueOf(height));
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();

                    float density = getResources().getDisplayMetrics().density;

                    // In portrait the real size is taller than wide, so width and height are
                    // swapped and the container still comes out landscape-shaped; for example,
                    // 1080x2340 gives a 2340x1080 container and thumb_offset (2340-2)/2 = 1169.
                    if (LivePlayer24htvVitrinaActivity.this.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT) {
                        thumb_offset =(int) ((height-2)/2);

                        layoutParams.width = (int) height;
                        layoutParams.height = (int) width;
                    }
                    else {
                        thumb_offset =(int) ((width-2)/2);
                        layoutParams.width = (int) width;
                        layoutParams.height = (int) height;
                    }

                    // Setting the params again asks for a new layout pass at the new size.
                    surfaceContainer.setLayoutParams(layoutParams);
                }

            }
        });

        epg_days = new ArrayList<>();
        episodes_list = new ArrayList<>();
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<>();

    }

    public void updateHistory() {

    }

    void loadData() {

    }

    public void loadStream() {

    }

    void buildProgress() {

    }

    @Override public void loadCurrentDay(DayOfSchedule schedule) {

    }

    @Override public void loadWholeSchedule(int channel_id) {

    }

    @Override public void clickOnCurrent(DayOfSchedule schedule) {

    }

    @Override public void loadDay(DayOfSchedule schedule) {

    }

    void scrollToCurrent() {

    }

    void refreshCurrent(int scheduled) {

    }

    void refreshCurrent() {

    }

    void rebuildProgress() {

    }

    void startTimer() {

    }

    @Override
    public void showDialog(ArrayList<Packet> available, String string_price, int cost) {

    }

    @Override
    public void showParentalDialog(int i) {

    }

    @Override
    public void showParentalDialog(Channel channel) {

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
