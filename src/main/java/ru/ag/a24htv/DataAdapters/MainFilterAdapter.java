/*
 * Builds the rows of a vertical home screen list, one per GlobalFilter, and picks each row's
 * layout from the filter's type string. A row can be a looping promo banner pager or promo strip,
 * a horizontal list of programs, videos, collections or recommended channels, or a bare title.
 * Rows are recycled through a ViewHolder, and the horizontal list is tagged with the filter it
 * currently shows, so asynchronous API callbacks only touch rows still bound to that filter.
 * Recommended programs, videos and channels are fetched once per filter, cached in the filter's
 * own lists and in this adapter's public adapter fields, and refetched when the shared Garbage
 * reload flags are raised. PromoBanner builds each banner image and sends its click to a program,
 * video, packet, filter, channel, image or text destination.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MyGridLayoutManager;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;
import ru.ag.a24htv.VODActivity;

/**
 * Rows come from ArrayAdapter's getItem and getCount over the filter list. The resource id given
 * to the constructor goes to the superclass, while getView always inflates its own
 * global_filter_item layout.
 */
public class MainFilterAdapter extends ArrayAdapter<GlobalFilter> {
    /**
     * The last adapters built by the recommended-channel, archive-history and video-history
     * callbacks. A later bind whose cached list is already filled reattaches these instead of
     * fetching again. There is one of each per MainFilterAdapter, not per row, and every completed
     * fetch of that kind replaces it.
     */
    public ChannelAdapter recommendedChannelAdapter;
    public ProgramAdapter historyArchiveAdapter;
    public GenreVideoAdapter historyVideoAdapter;

    /**
     * data is the list of filters behind the rows; getView reads each filter's type, name,
     * template and cached lists from it and writes fetched results back into those lists.
     */
    public MainFilterAdapter(Context context, int resource, ArrayList<GlobalFilter> data) {
        super (context, resource, data);
    }

    /**
     * Holds the row's views found by ButterKnife, so a recycled row skips the lookups. It is
     * stored as the row view's tag and read back when convertView is reused. The horizontal list
     * is not bound here and is looked up on every bind.
     */
    static class ViewHolder {
        @BindView(R.id.container)
        LinearLayout container;

        @BindView(R.id.title)
        TextView name;

        @BindView(R.id.viewpagerTop)
        ViewPager loopingViewPager;

        @BindView(R.id.slideshowPromo)
        FrameLayout sliderPromo;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Without a context nothing can be inflated or measured, so no row view is returned at
        // all.
        if (getContext() == null) {
            return null;
        }

        // Pixels per dp; every size below is written in dp and multiplied by this, e.g. 16 dp at
        // density 2.0 gives 32 px, and the int cast truncates fractions.
        float scale = getContext().getResources().getDisplayMetrics().density;

        final GlobalFilter item = getItem(position);
        ViewHolder holder;
        View rowView;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.global_filter_item, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        }

        // Callbacks write to the views of this row as they were when the request went out, and
        // only while the list's tag still names this filter, that is, until the row is rebound to
        // another one.
        final ViewHolder finalHolder = holder;

        // The tag records which filter this list shows now. The fetch callbacks compare it with
        // their own filter and stop before touching the views once the row has been rebound to
        // another filter.
        RecyclerView list = holder.container.findViewById(R.id.itemsList);
        list.setTag(item);
        // A new horizontal manager is made on every bind, since a RecyclerView takes its own
        // layout manager and the channel case puts a grid manager on the same list.
        final LinearLayoutManager ll = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        switch (item.type) {
            case "promo_standart":
                // The last row adds the navigation bar height as bottom padding, so its content is
                // not drawn under the bar. Other promo rows get 8 dp below; the 16 dp top pad is
                // e.g. 44 px at density 2.75.
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, (int) (16 * scale), 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, (int) (16 * scale), 0, (int) (8 * scale));
                }
                // With no promos the padding is set and the row's views are hidden.
                if (item.promo_list != null && item.promo_list.size() > 0) {
                    // Tablets show the promos as a plain horizontal list through PromoAdapter;
                    // phones get the looping banner pager in the else branch.
                    if (getContext().getResources().getBoolean(R.bool.isTablet)) {

                        final PromoAdapter promoAdapter = new PromoAdapter(getContext(), item.promo_list, item.template);
                        promoAdapter.setGlobalFilterPosition(position);

                        holder.sliderPromo.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        list.setLayoutManager(ll);
                        list.setHasFixedSize(true);
                        holder.name.setVisibility(View.GONE);
                        list.setAdapter(promoAdapter);
                        list.invalidate();
                        // The strip's height is fixed at 135 dp, e.g. 270 px at density 2.0; with
                        // setHasFixedSize, adapter changes do not make the list re-measure its own
                        // size.
                        ViewGroup.LayoutParams params = list.getLayoutParams();
                        params.height = (int) (135 * scale);
                        list.setLayoutParams(params);

                    } else {
                        holder.sliderPromo.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        holder.name.setVisibility(View.GONE);
                        ArrayList<SelectableRoundedImageView> images = new ArrayList<>();

                        // The pager is sized from the real display width, which includes any area
                        // taken by system bars; the cast requires the adapter's context to be an
                        // Activity.
                        Point size = new Point();
                        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                        int width = size.x;

                        ViewGroup.LayoutParams vpParams = holder.loopingViewPager.getLayoutParams();
                        // The default height is 27 percent of a banner 90 percent as wide as the
                        // display; the phone branch replaces it with 9/16 of an 80 percent banner,
                        // e.g. width 1080 gives 1080*0.8*9/16 = 486 px and side padding 1080*0.09
                        // = 97 px. These match the sizes PromoBanner gives its images.
                        vpParams.height = (int) ((double)width * 0.9 * 27 / 100);

                        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                            vpParams.height = (int) ((double)width * 0.8 * 9 / 16);
                            int pagePadding = (int) ((double)width * 0.09);
                            holder.loopingViewPager.setPadding(pagePadding, 0, pagePadding, 0);
                        } else {
                            int pagePadding = (int) ((double)width * 0.08);
                            holder.loopingViewPager.setPadding(pagePadding, 0, pagePadding, 0);
                        }

                        holder.loopingViewPager.setLayoutParams(vpParams);

                        // Pages are laid out as a copy of the last promo, then every promo in
                        // order, then a copy of the first, so n promos give n+2 images; e.g.
                        // promos A, B, C give C, A, B, C, A. Each copy keeps the local index of
                        // the promo it repeats, so metrics name the real promo.
                        PromoBanner promoBanner = new PromoBanner(getContext(), item.promo_list.get(item.promo_list.size() - 1));
                        promoBanner.setGlobalFilterPosition(position);
                        promoBanner.setLocalPosition(item.promo_list.size() - 1);
                        images.add(promoBanner.img);

                        for (int i = 0; i < item.promo_list.size(); i++) {
                            promoBanner = new PromoBanner(getContext(), item.promo_list.get(i));
                            promoBanner.setGlobalFilterPosition(position);
                            promoBanner.setLocalPosition(i);
                            images.add(promoBanner.img);
                        }

                        promoBanner = new PromoBanner(getContext(), item.promo_list.get(0));
                        promoBanner.setGlobalFilterPosition(position);
                        promoBanner.setLocalPosition(0);
                        images.add(promoBanner.img);

                        final ViewPager loopingViewPager = holder.loopingViewPager;
                        // Keeping three pages on each side built means the neighbouring banners
                        // and the copy pages at the ends are ready while swiping.
                        loopingViewPager.setOffscreenPageLimit(3);
                        loopingViewPager.setPageMargin(0);

                        // The holder's pager survives recycling, so the listener from an earlier
                        // bind is removed first; otherwise each old listener would also run the
                        // wrap jump with its own captured state.
                        loopingViewPager.clearOnPageChangeListeners();
                        loopingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                // When scrolling stops on a copy page the pager jumps, without
                                // animation, to the real page it copies. Taking the adapter count
                                // as the n+2 images, lastPos is n: with three promos, stopping on
                                // page 0 (copy of C) moves to page 3, and stopping on page 4 (copy
                                // of A) moves to page 1.
                                if (state == ViewPager.SCROLL_STATE_IDLE) {
                                    int curPos = loopingViewPager.getCurrentItem();
                                    int lastPos = loopingViewPager.getAdapter().getCount() - 2;
                                    if (curPos == 0) {
                                        loopingViewPager.setCurrentItem(lastPos, false);
                                    } else if (curPos > lastPos) {
                                        loopingViewPager.setCurrentItem(1, false);
                                    }
                                }
                            }
                        });

                        final PromoPagerAdapter adapter = new PromoPagerAdapter(images, getContext());
                        adapter.setGlobalFilterPosition(position);
                        loopingViewPager.setAdapter(adapter);

                        // Page 1 is the first real promo. With a single promo the pager starts on
                        // page 0, which shows that same promo, and the idle jump later moves it to
                        // page 1.
                        if (item.promo_list.size() > 1) {
                            loopingViewPager.setCurrentItem(1);
                        }
                    }
                } else {
                    holder.sliderPromo.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }

                break;

            // Shows the title over a horizontal list. The row has no items, so an adapter left from
            // a recycled row is removed.
            case "cast-and-crew":
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }
                holder.sliderPromo.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                list.setLayoutManager(ll);
                list.setAdapter(null);

                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(item.name);
                break;

            case "history":
                // Archive history: the title and list start hidden and appear only after the fetch
                // returns programs, so an empty history leaves just the padding.
                if (item.template.equals("archive")) {
                    if (position == (getCount() - 1)) {
                        holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                    } else {
                        holder.container.setPadding(0, 0, 0, 0);
                    }
                    holder.sliderPromo.setVisibility(View.GONE);

                    holder.name.setVisibility((View.GONE));
                    list.setVisibility((View.GONE));

                    list.setLayoutManager(ll);
                    final Api24htv api = Api24htv.getInstance(getContext());

                    // The cast relies on the list's parent being a LinearLayout. Heights are 186
                    // dp on tablets and 125 dp on phones, e.g. 125 dp at density 3.0 is 375 px;
                    // margins are cleared because the row may have been used by another case.
                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) list.getLayoutParams();
                    if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                        params2.height = (int) (186 * scale);
                    } else {
                        params2.height = (int) (125 * scale);
                    }

                    params2.setMargins(0, 0, 0, 0);
                    list.setLayoutParams(params2);

                    // The filter's program list doubles as the cache: it is created empty on first
                    // bind and emptied once when Garbage.reload_channel_rec is set, which also
                    // clears the flag. The channel case reads and clears the same flag, so
                    // whichever of those rows binds first after it is raised consumes it.
                    if (item.programs_list == null) {
                        item.programs_list = new ArrayList<>();
                    } else if (Garbage.reload_channel_rec) {
                        item.programs_list.clear();
                        Garbage.reload_channel_rec = false;
                    }

                    // Only an empty cache starts a fetch; a filled one reattaches
                    // historyArchiveAdapter from the last fetch. A fetch that returns an empty
                    // array leaves the cache empty, so the next bind asks the server again.
                    if (item.programs_list.size() == 0) {
                        api.getUserProgramsRecommended(new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                try {
                                    // The response is read as a JSON array of program objects.
                                    // They replace what the item's own list holds (another
                                    // bind's request may have filled it), and the new adapter
                                    // reads that list.
                                    JSONArray json_array = new JSONArray(response.toString());

                                    item.programs_list.clear();
                                    for (int i = 0; i < json_array.length(); i++) {
                                        item.programs_list.add(new Program(json_array.getJSONObject(i)));
                                    }

                                    // The adapter is built and stored in the field before the tag
                                    // check, so a later bind can reattach it even when this row
                                    // was rebound while the request was out.
                                    historyArchiveAdapter = new ProgramAdapter(getContext(), item.programs_list, false);
                                    historyArchiveAdapter.setGlobalFilterPosition(position);
                                    historyArchiveAdapter.setIsHistory(true);
                                    if (list.getTag() != item)
                                        return;

                                    // An empty result hides the title and list again, since the
                                    // holder may have been showing them for an earlier bind of the
                                    // same row.
                                    if (item.programs_list != null && item.programs_list.size() > 0) {
                                        finalHolder.name.setText(item.name);
                                        finalHolder.name.setVisibility(View.VISIBLE);
                                        list.setVisibility((View.VISIBLE));
                                    } else {
                                        finalHolder.name.setVisibility(View.GONE);
                                        list.setVisibility((View.GONE));
                                    }

                                    list.setAdapter(historyArchiveAdapter);
                                    list.invalidate();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            // Failures are ignored; the title and list stay hidden as they were
                            // set before the request.
                            @Override
                            public void callback(Object response, Object error) {
                            }
                        });
                    } else {
                        // Cache hit: the stored adapter is shown at once, and its row position is
                        // updated because the filter may sit at another position than when the
                        // adapter was made.
                        finalHolder.name.setText(item.name);
                        finalHolder.name.setVisibility(View.VISIBLE);
                        list.setAdapter(historyArchiveAdapter);
                        historyArchiveAdapter.setGlobalFilterPosition(position);
                        historyArchiveAdapter.setIsHistory(true);
                        list.setVisibility(View.VISIBLE);
                    }
                } else if (item.template.equals("archive_video")) {
                    if (position == (getCount() - 1)) {
                        holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                    } else {
                        holder.container.setPadding(0, 0, 0, 0);
                    }
                    holder.sliderPromo.setVisibility(View.GONE);
                    holder.name.setVisibility((View.GONE));
                    list.setVisibility((View.GONE));

                    // Mirrors the archive branch for videos, with a fixed 182 dp height for phones
                    // and tablets alike and its own reload flag, Garbage.reload_video_rec, which
                    // no other case here reads.
                    list.setLayoutManager(ll);
                    final Api24htv api = Api24htv.getInstance(getContext());

                    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) list.getLayoutParams();
                    params2.height = (int) (182 * scale);
                    params2.setMargins(0, 0, 0, 0);
                    list.setLayoutParams(params2);

                    if (item.videos_list == null) {
                        item.videos_list = new ArrayList<>();
                    } else if (Garbage.reload_video_rec) {
                        item.videos_list.clear();
                        Garbage.reload_video_rec = false;
                    }

                    if (item.videos_list.size() == 0) {
                        api.getUserVideosRecommended(new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                                try {
                                    // The response's string form is parsed as a JSON array; a
                                    // parse error is printed and the row stays hidden with no
                                    // retry until the next bind.
                                    JSONArray json_array = new JSONArray(response.toString());

                                    item.videos_list.clear();
                                    for (int i = 0; i < json_array.length(); i++) {
                                        // Each array element becomes a Video in the item's
                                        // cached list.
                                        item.videos_list.add(new Video(json_array.getJSONObject(i)));
                                    }

                                    // As in the archive branch, the field is replaced before the
                                    // tag check so later binds with a filled cache reuse this
                                    // adapter.
                                    historyVideoAdapter = new GenreVideoAdapter(getContext(), item.videos_list, "_v");
                                    historyVideoAdapter.setGlobalFilterPosition(position);
                                    historyVideoAdapter.setIsHistory(true);
                                    if (list.getTag() != item)
                                        return;

                                    if (item.videos_list != null && item.videos_list.size() > 0) {
                                        finalHolder.name.setText(item.name);
                                        finalHolder.name.setVisibility(View.VISIBLE);
                                        list.setVisibility((View.VISIBLE));
                                    } else {
                                        finalHolder.name.setVisibility(View.GONE);
                                        list.setVisibility((View.GONE));
                                    }

                                    list.setAdapter(historyVideoAdapter);
                                    list.invalidate();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new APICallback() {
                            @Override
                            public void callback(Object response, Object error) {
                            }
                        });
                    } else {
                        finalHolder.name.setText(item.name);
                        finalHolder.name.setVisibility(View.VISIBLE);
                        list.setAdapter(historyVideoAdapter);
                        historyVideoAdapter.setGlobalFilterPosition(position);
                        historyVideoAdapter.setIsHistory(true);
                        list.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case "program":

                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                list.setLayoutManager(ll);

                // Programs arrive already inside the filter, so nothing is fetched. A new
                // ProgramAdapter is built on every bind, unlike the history rows, and an empty or
                // missing list hides both title and list.
                if (item.programs_list != null && item.programs_list.size() > 0) {
                    list.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(item.name);
                    ProgramAdapter adapter = new ProgramAdapter(getContext(), item.programs_list, false);
                    adapter.setGlobalFilterPosition(position);
                    list.setAdapter(adapter);
                    list.invalidate();
                    ViewGroup.LayoutParams params = list.getLayoutParams();
                    if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                        params.height = (int) (186 * scale);
                    } else {
                        params.height = (int) (125 * scale);
                    }
                    list.setPadding(0, 0, 0, 0);
                    list.setLayoutParams(params);
                } else {
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }
                break;

            case "video":

                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);
                // Videos also come with the filter; a new GenreVideoAdapter is made per bind, and
                // the list is 182 dp high, e.g. 364 px at density 2.0.
                if (item.videos_list != null && item.videos_list.size() > 0) {
                    list.setVisibility(View.VISIBLE);
                    list.setLayoutManager(ll);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(item.name);
                    GenreVideoAdapter adapter = new GenreVideoAdapter(getContext(), item.videos_list, "_v");
                    adapter.setGlobalFilterPosition(position);
                    list.setAdapter(adapter);
                    list.invalidate();
                    ViewGroup.LayoutParams params = list.getLayoutParams();
                    params.height = (int) (182 * scale);
                    list.setPadding(0, 0, 0, 0);
                    list.setLayoutParams(params);
                } else {
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }
                break;

            // Builds the same looping pager as the phone path of promo_standart, but on tablets as
            // well; the tablet side padding is 4 percent of the width instead of 8, e.g. 64 px
            // instead of 128 px on a 1600 px display.
            case "promo_wide":
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, (int) (16 * scale), 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, (int) (16 * scale), 0, (int) (8 * scale));
                }

                // With no promos the padding is set and the row's views are hidden.
                if (item.promo_list != null && item.promo_list.size() > 0) {
                    holder.sliderPromo.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                    ArrayList<SelectableRoundedImageView> images = new ArrayList<>();

                    Point size = new Point();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                    int width = size.x;

                    ViewGroup.LayoutParams vpParams = holder.loopingViewPager.getLayoutParams();
                    // On tablets the height stays at 27 percent of a 90 percent banner, e.g. 1600
                    // px wide gives 1600*0.9*27/100 = 388.8, truncated to 388 px.
                    vpParams.height = (int) ((double)width * 0.9 * 27 / 100);

                    if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                        vpParams.height = (int) ((double)width * 0.8 * 9 / 16);
                        int pagePadding = (int) ((double)width * 0.09);
                        holder.loopingViewPager.setPadding(pagePadding, 0, pagePadding, 0);
                    } else {
                        int pagePadding = (int) ((double)width * 0.04);
                        holder.loopingViewPager.setPadding(pagePadding, 0, pagePadding, 0);
                    }

                    holder.loopingViewPager.setLayoutParams(vpParams);

                    // Same n+2 page order as in promo_standart: the real promos wrapped at each
                    // end by a copy of the promo at the other end.
                    PromoBanner promoBanner = new PromoBanner(getContext(), item.promo_list.get(item.promo_list.size() - 1));
                    promoBanner.setGlobalFilterPosition(position);
                    promoBanner.setLocalPosition(item.promo_list.size() - 1);
                    images.add(promoBanner.img);

                    for (int i = 0; i < item.promo_list.size(); i++) {
                        promoBanner = new PromoBanner(getContext(), item.promo_list.get(i));
                        promoBanner.setGlobalFilterPosition(position);
                        promoBanner.setLocalPosition(i);
                        images.add(promoBanner.img);
                    }

                    promoBanner = new PromoBanner(getContext(), item.promo_list.get(0));
                    promoBanner.setGlobalFilterPosition(position);
                    promoBanner.setLocalPosition(0);
                    images.add(promoBanner.img);

                    final ViewPager loopingViewPager = holder.loopingViewPager;
                    loopingViewPager.setOffscreenPageLimit(3);
                    loopingViewPager.setPageMargin(0);

                    loopingViewPager.clearOnPageChangeListeners();
                    loopingViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // Same wrap jump as in the standard promo pager: idle on page 0 moves
                            // to page n, idle past page n moves to page 1.
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                int curPos = loopingViewPager.getCurrentItem();
                                int lastPos = loopingViewPager.getAdapter().getCount() - 2;
                                if (curPos == 0) {
                                    loopingViewPager.setCurrentItem(lastPos, false);
                                } else if (curPos > lastPos) {
                                    loopingViewPager.setCurrentItem(1, false);
                                }
                            }
                        }
                    });

                    final PromoPagerAdapter adapter = new PromoPagerAdapter(images, getContext());
                    adapter.setGlobalFilterPosition(position);
                    loopingViewPager.setAdapter(adapter);

                    if (item.promo_list.size() > 1) {
                        loopingViewPager.setCurrentItem(1);
                    }
                } else {
                    holder.sliderPromo.setVisibility(View.GONE);
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }
                break;

            // The list stays hidden until channels are attached, but the title is shown at once,
            // so a slow or failed fetch leaves a title over an empty row.
            case "channel":
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }

                holder.sliderPromo.setVisibility(View.GONE);

                list.setVisibility((View.GONE));

                MyGridLayoutManager glm;
                // A two-row grid scrolling horizontally, 138 dp high, e.g. 414 px at density 3.0.
                glm = new MyGridLayoutManager(getContext(), 2, RecyclerView.HORIZONTAL);

                list.setLayoutManager(glm);

                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(item.name);
                final Api24htv api = Api24htv.getInstance(getContext());

                // Channels are cached in the filter's channels_list and refreshed on the shared
                // reload_channel_rec flag, the same flag the archive history case clears.
                if (item.channels_list == null) {
                    item.channels_list = new ArrayList<>();
                } else if (Garbage.reload_channel_rec) {
                    item.channels_list.clear();
                    Garbage.reload_channel_rec = false;
                }

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) list.getLayoutParams();
                params2.height = (int) (138 * scale);
                params2.setMargins(0, 0, 0, 0);
                list.setLayoutParams(params2);

                if (item.channels_list.size() == 0) {
                    api.getUserChannelsRecommended(new APICallback() {
                        @Override
                        public void callback(Object response, Object error) {
                            try {
                                JSONArray json_array = new JSONArray(response.toString());

                                item.channels_list.clear();
                                for (int i = 0; i < json_array.length(); i++) {
                                    // Each array element becomes a Channel in the cached list.
                                    item.channels_list.add(new Channel(json_array.getJSONObject(i)));
                                }

                                // Stored before the tag check so any later bind with a filled
                                // cache reattaches it.
                                recommendedChannelAdapter = new ChannelAdapter(getContext(), item.channels_list, true);
                                recommendedChannelAdapter.setGlobalFilterPosition(position);
                                if (list.getTag() != item)
                                    return;

                                list.setVisibility(View.VISIBLE);
                                list.setAdapter(recommendedChannelAdapter);
                                list.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new APICallback() {
                        @Override
                        public void callback(Object response, Object error) {
                        }
                    });
                } else {
                    // Cache hit: reuse the last recommended adapter and point it at this row's
                    // position.
                    list.setVisibility(View.VISIBLE);
                    list.setAdapter(recommendedChannelAdapter);
                    recommendedChannelAdapter.setGlobalFilterPosition(position);
                    list.invalidate();
                }
                break;

            case "videocollection":
                if (position == (getCount() - 1)) {
                    holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
                } else {
                    holder.container.setPadding(0, 0, 0, 0);
                }
                holder.sliderPromo.setVisibility(View.GONE);
                list.setLayoutManager(ll);
                // Collections use a 252 dp list with 6 dp top and bottom padding, e.g. 504 px and
                // 12 px at density 2.0; unlike the other lists no row position is handed to
                // CollectionAdapter.
                if (item.collections_list != null && item.collections_list.size() > 0) {
                    list.setVisibility(View.VISIBLE);
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(item.name);
                    CollectionAdapter adapter = new CollectionAdapter(getContext(), item.collections_list);
                    list.setAdapter(adapter);
                    list.invalidate();
                    ViewGroup.LayoutParams params = list.getLayoutParams();
                    params.height = (int) (252 * scale);
                    int pad = (int) (6 * scale);
                    list.setPadding(0, pad, 0, pad); // Left, Top, Right, Bottom
                    list.setLayoutParams(params);
                } else {
                    list.setVisibility(View.GONE);
                    holder.name.setVisibility(View.GONE);
                }
                break;
        }


        // Returned for every type, including one that matched no case.
        return rowView;
    }

    /**
     * Builds one clickable rounded banner image for a promo and keeps the two positions used to
     * name its click event; getView adds img to the pager's image list.
     */
    class PromoBanner {

        public SelectableRoundedImageView img;
        private int globalFilterPosition;
        private int localPosition;

        public PromoBanner(final Context context, final Promo promoslide) {
            // -1 marks positions not yet set; getView sets both right after building each banner.
            globalFilterPosition = -1;
            localPosition = -1;
            Point size = new Point();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(size);
            int width = size.x;

            float scale = context.getResources().getDisplayMetrics().density;

            // Tablet banners are 90 percent of the display width with a 100:27 ratio, phone
            // banners 80 percent with 16:9; e.g. a 1080 px phone gives 864 by 486 px. These match
            // the pager heights set in getView, and the same sizes go into the image request.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    (int) ((double)width * 0.9), (int) ((double)width * 0.9 * 27/100)
            );

            if (!getContext().getResources().getBoolean(R.bool.isTablet)){
                params = new ViewGroup.LayoutParams(
                        (int) ((double)width * 0.8), (int) ((double)width * 0.8 * 9/16)
                );
            }

            img = new SelectableRoundedImageView(getContext());
            img.setCornerRadiiDP(3, 3, 3, 3);

            // Phones load cover and tablets load cover_wide.
            String src = promoslide.cover;
            if (context.getResources().getBoolean(R.bool.isTablet)){
                src = promoslide.cover_wide;
            }

            img.setLayoutParams(params);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click event is sent first, whatever the destination, e.g. local 2 in row
                    // 0 sends promo_wide_2_0_click, also for banners shown in promo_standart rows.
                    // destination_type is then compared with each known kind in turn; a kind
                    // matching none of them only sends the event.
                    final int destination_id = promoslide.destination_id;
                    Metrics.sendEvent(getContext(), "promo_wide_" + String.valueOf(localPosition) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                    // Program, video and packet promos open their screen with the destination id
                    // as an extra and request code 0.
                    if (promoslide.destination_type.equals("program")) {
                        Intent intent = new Intent(context, ProgramActivity.class);
                        intent.putExtra("program_id", promoslide.destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }
                    if (promoslide.destination_type.equals("video")) {
                        Intent intent = new Intent(context, VODActivity.class);
                        intent.putExtra("video_id", promoslide.destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }
                    if (promoslide.destination_type.equals("packet")) {
                        Intent intent = new Intent(context, PacketActivity.class);
                        intent.putExtra("packet_id", promoslide.destination_id);
                        ((Activity) context).startActivityForResult(intent, 0);
                    }
                    if (promoslide.destination_type.equals("filter")) {

                        Log.e("FILTER", String.valueOf(promoslide.destination_id));
                        // A filter id is looked up in order: top-level program filter, whose menu
                        // index is its position plus 2; program subfilter, opening
                        // SubfilterActivity; top-level video filter, indexed after all program
                        // filters plus 2, e.g. 5 program filters and video position 1 give 8; then
                        // video subfilter. An id matching none does nothing.
                        if (Garbage.searchFilterPosition(promoslide.destination_id) >= 0) {
                            ((MainActivity) context).selectItem(2 + Garbage.searchFilterPosition(promoslide.destination_id));
                        } else if (Garbage.searchSubFilter(promoslide.destination_id) != null) {
                            ProgramFilter filter = Garbage.searchSubFilter(promoslide.destination_id);
                            Intent intent = new Intent(context, SubfilterActivity.class);
                            intent.putExtra("filter_id", filter.id);
                            intent.putExtra("filter_name", filter.name);
                            ((Activity) context).startActivityForResult(intent, 0);
                        } else if (Garbage.searchVideoFilterPosition(promoslide.destination_id) >= 0) {
                            ((MainActivity) context).selectItem((Garbage.filters.size() + 2) + Garbage.searchVideoFilterPosition(promoslide.destination_id));
                        } else if (Garbage.searchVideoSubfilter(promoslide.destination_id) != null) {
                            VideoFilter filter = Garbage.searchVideoSubfilter(promoslide.destination_id);
                            // For a video subfilter the template of its first-level filter
                            // decides: a subfilter template whose subfilter has nested filters
                            // selects that first-level filter in the menu; otherwise the genre
                            // screen opens for the subfilter itself.
                            String template = Garbage.firstLevelTemplate(promoslide.destination_id);
                            if (template.equals("subfilter")) {
                                if (filter.filters.size() > 0) {
                                    int p = Garbage.firstLevelPosition(destination_id);
                                    ((MainActivity) context).selectItem((Garbage.filters.size() + 2) + p);
                                } else {
                                    Intent intent = new Intent(context, GenreActivity.class);
                                    intent.putExtra("genre_id", filter.id);
                                    intent.putExtra("genre_name", filter.name);
                                    ((Activity) context).startActivityForResult(intent, 0);
                                }
                            } else {
                                Intent intent = new Intent(context, GenreActivity.class);
                                intent.putExtra("genre_id", filter.id);
                                intent.putExtra("genre_name", filter.name);
                                ((Activity) context).startActivityForResult(intent, 0);
                            }
                        }
                    }

                    if (promoslide.destination_type.equals("channel")) {

                        // An id with no known channel makes the click do nothing beyond the event
                        // sent above.
                        final Channel chn = Garbage.getChannelById(destination_id);

                        if (chn != null) {
                            Bundle b = new Bundle();
                            b.putString("content_type", "channel");
                            b.putString("item_id", String.valueOf(chn.id));
                            // The analytics event goes out before the loaded check, so the
                            // selection is counted even when the click goes no further.
                            Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(getContext()), b, FirebaseAnalytics.Event.SELECT_CONTENT);

                            // Until the user's channels are loaded the click stops here without
                            // any dialog or playback.
                            if (!User.channelsLoaded)
                                return;

                            // Channels in the user's list play directly when available, or behind
                            // the parental dialog when the channel is 18+, a parental PIN is set,
                            // the profile is not the parent and request_adult is on; unavailable
                            // ones show an error naming the provider.
                            if (User.hasChannel(chn.id)) {
                                if (User.getChannel(chn.id).isAvailable) {
                                    if (chn.age >= 18 && !User.parent_control_pin.equals("") && !User.is_parent && User.request_adult) {
                                        ((HasBuyDialog) context).showParentalDialog(chn);
                                    } else {
                                        Garbage.startChannel((Activity) context, chn, 0, -1, "");
                                    }

                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(context.getString(R.string.error))
                                            .setMessage(context.getResources().getString(R.string.channel_restricted, User.providerName))
                                            .setCancelable(false)
                                            .setPositiveButton("ОК",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } else {
                                // The channel is not in the user's list: fetch the packets that
                                // include it. An unpaused subscription to any of them makes it
                                // available, unless the user's list has since been loaded with it
                                // unavailable, and leads to the PIN check; otherwise the buy dialog
                                // gets every packet.
                                Api24htv.getInstance(context).getChannelPacket(chn.id, new APICallback() {
                                    @Override
                                    public void callback(Object response, Object error) {
                                        boolean has_unpaused = false;
                                        ArrayList<Packet> packets = new ArrayList<>();

                                        try {
                                            JSONArray json_array = new JSONArray(response.toString());
                                            for (int i = 0; i < json_array.length(); i++) {
                                                Packet packet = new Packet(json_array.getJSONObject(i));
                                                packets.add(packet);

                                                // One unpaused subscription is enough, but the loop
                                                // still reads every packet, since the buy dialog
                                                // lists them all.
                                                if (User.hasSubscription(packet.id) && !User.getSubscription(packet.id).is_paused) {
                                                    has_unpaused = true;
                                                }
                                            }

                                            if (has_unpaused) {
                                                if (!User.hasChannel(chn.id) || User.getChannel(chn.id).isAvailable) {

                                                    if (chn.age >= 18 && !User.parent_control_pin.equals("") && !User.is_parent && User.request_adult) {
                                                        ((HasBuyDialog) context).showParentalDialog(chn);
                                                    } else {
                                                        Garbage.startChannel((Activity) context, chn, 0, -1, "");
                                                    }

                                                } else {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    builder.setTitle(context.getString(R.string.error))
                                                            .setMessage(context.getResources().getString(R.string.channel_restricted, User.providerName))
                                                            .setCancelable(false)
                                                            .setPositiveButton("ОК",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                    AlertDialog alert = builder.create();
                                                    alert.show();
                                                }
                                            } else {
                                                ((HasBuyDialog) context).showDialog(packets, chn.name, chn.id);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object response, Object error) {
                                    }
                                });
                            }
                        }
                    }

                    // Image and text promos share the activity's dialog views, each rewriting the
                    // layout rules it relies on, because the other kind may have changed them. The
                    // scroll area is placed below the image before either device branch runs.
                    if (promoslide.destination_type.equals("image")) {
                        Log.e("PROMO", "CLICK IMAGE");
                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.dialogImage);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

                        ((Activity) context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);
                        // Tablets load destination_src at a fixed 2000 by 3555 size, hide the text
                        // area and center the image above the close button; phones load
                        // destination_src_mobile at 1280 by 720 and show the description under an
                        // empty header.
                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                            Glide.with(
                                    context)
                                    .load(promoslide.destination_src + "?w=2000&h=3555")
                                    .into(((ImageView) ((Activity) getContext()).findViewById(R.id.dialogImage)));
                            ((Activity) context).findViewById(R.id.dialogScroll).setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layoutParams2.addRule(RelativeLayout.ABOVE, R.id.modalClose);
                            ((Activity) context).findViewById(R.id.dialogImage).setLayoutParams(layoutParams2);
                        } else {
                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                            ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText("");
                            Glide.with(
                                    context)
                                    .load(promoslide.destination_src_mobile + "?w=1280&h=720")
                                    .into(((ImageView) ((Activity) context).findViewById(R.id.dialogImage)));
                        }
                        ((MainActivity) context).showPromoDialog();
                    }

                    // Text promos hide the image, pin the scroll area to the top and put the close
                    // button at the bottom centre with 24 dp above and 45 dp below, e.g. 48 and 90
                    // px at density 2.0, then fill header and body from the promo.
                    if (promoslide.destination_type.equals("text")) {

                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams2.setMargins(0, (int) (24 * scale), 0, (int)(45 * scale));

                        ((Activity) context).findViewById(R.id.modalClose).setLayoutParams(layoutParams2);

                        ((Activity) context).findViewById(R.id.dialogScroll).setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.removeRule(RelativeLayout.BELOW);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((Activity) context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);
                        ((Activity) context).findViewById(R.id.dialogImage).setVisibility(View.GONE);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogText)).setText(promoslide.description);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                        ((TextView) ((Activity) context).findViewById(R.id.dialogHeader)).setText(promoslide.title);
                        ((MainActivity) context).showPromoDialog();
                    }
                }
            });

            // The request URL carries the banner's pixel size as w and h, e.g. ?w=864&h=486 on a
            // 1080 px phone.
            Glide.with(
                    context)
                    .load(src + "?w=" + String.valueOf(params.width) + "&h=" + String.valueOf(params.height))
                    .into((img));
        }

        /**
         * Row index of the banner's filter, used in the click event name.
         */
        public void setGlobalFilterPosition(int globalFilterPosition) {
            this.globalFilterPosition = globalFilterPosition;
        }

        /**
         * Index of the promo within its filter; copy pages carry the index of the promo they
         * repeat.
         */
        public void setLocalPosition(int localPosition) {
            this.localPosition = localPosition;
        }
    }
}
