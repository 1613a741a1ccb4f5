package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The app's start (run by ./start.sh, left out of the tests): the API stand-in on the port of
 * api_host, then the manifest's launcher activity under Robolectric. It does the host's part only:
 * it starts each activity that the app asks for, hands each result back, waits for the network
 * and runs the clock and draws frames, so that animations settle; then it prints the screen on
 * top, its visible views, numbered, and any new toast, and reads a command:
 *   click N | type N TEXT | show N K (swipe pager N to page K, or list N to row K)
 *   | drawer (swipe the top screen's drawer open) | back | quit
 * Once the app has closed: start (tap its icon again, in the same process) | quit
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** An activity of the back stack and the request code it was started with. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    final Deque<Entry> stack = new ArrayDeque<>();
    final ArrayList<View> shown = new ArrayList<>();
    Intent launch;
    int toastsShown;

    @Test
    public void run() throws Exception {
        Activity app = null;
        // A device writes reports of unclosed resources (Glide's failed image loads) to its log,
        // not to the screen.
        CloseGuard.setReporter((message, allocationSite) -> { });
        ApiServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host)).getPort());
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch, -1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        while (true) {
            settle();
            if (stack.isEmpty()) {
                System.out.println("The app has closed. Commands: start | quit");
            } else {
                print();
            }
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            try {
                command(line.trim().split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("Cannot do that: " + e);
            }
        }
    }

    void command(String[] words) throws ClassNotFoundException {
        switch (words[0]) {
            case "start":
                if (stack.isEmpty()) {
                    open(launch, -1);
                }
                break;
            case "back": {
                // A showing dialog's window has the focus and gets the key (a cancelable one closes).
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                    break;
                }
                // On a task's root activity Robolectric moves the task back rather than finishing.
                Activity top = stack.peek().controller.get();
                top.onBackPressed();
                if (!top.isFinishing()) {
                    top.finish();
                }
                break;
            }
            case "click": {
                View view = shown.get(Integer.parseInt(words[1]));
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            }
            case "type":
                ((EditText) shown.get(Integer.parseInt(words[1]))).setText(words.length > 2 ? words[2] : "");
                break;
            case "show": {
                View view = shown.get(Integer.parseInt(words[1]));
                if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(Integer.parseInt(words[2]), true);
                } else {
                    ((AdapterView<?>) view).setSelection(Integer.parseInt(words[2]));
                }
                break;
            }
            case "drawer":
                ((DrawerLayout) stack.peek().controller.get().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                break;
            default:
                System.out.println("Commands: click N | type N TEXT | show N K | drawer | back | quit");
        }
    }

    void open(Intent intent, int requestCode) throws ClassNotFoundException {
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }

    /** Waits for the network, starts what the app asked for and hands results back, until calm. */
    void settle() throws Exception {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                stack.peek().controller.get().getWindow().getDecorView().draw(new Canvas());
                Thread.sleep(10);
            }
            changed = false;
            IntentForResult started = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(stack.peek().controller.get()).getNextStartedActivity();
                open(started.intent, started.requestCode);
                changed = true;
            } else if (stack.peek().controller.get().isFinishing()) {
                Entry done = stack.pop();
                Activity finished = done.controller.get();
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (done.requestCode >= 0) {
                        shadowOf(stack.peek().controller.get()).receiveResult(done.intent,
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    if (!stack.peek().controller.get().isFinishing()) {
                        stack.peek().controller.start().resume();
                    }
                }
                changed = true;
            }
        }
    }

    void print() {
        Activity top = stack.peek().controller.get();
        Bundle extras = top.getIntent().getExtras();
        System.out.println();
        System.out.println("== " + top.getClass().getSimpleName() + (extras == null ? "" : " " + describe(extras)) + " ==");
        shown.clear();
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast() + " --");
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("-- dialog --");
            walk(dialog.getWindow().getDecorView());
            System.out.println("-- under the dialog --");
        }
        walk(top.getWindow().getDecorView());
    }

    /** The dialog over the top screen, if one shows (the app opens one at a time). */
    static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String describe(Bundle extras) {
        StringBuilder text = new StringBuilder();
        for (String key : extras.keySet()) {
            text.append(key).append('=').append(extras.get(key)).append(' ');
        }
        return text.toString().trim();
    }

    void walk(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        if (view instanceof EditText) {
            text = "field: '" + ((EditText) view).getText() + "'";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            text = "pager: page " + pager.getCurrentItem() + " of " + pager.getAdapter().getCount();
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() > 0) {
            AdapterView<?> list = (AdapterView<?>) view;
            text = "list: rows " + list.getFirstVisiblePosition() + "-" + list.getLastVisiblePosition() + " of " + list.getCount();
        } else if (view instanceof ImageView && view.isClickable()) {
            text = "image" + (view.getParent() instanceof ViewPager ? " (promo page " + page(view) + ")" : "");
        }
        if (text != null) {
            System.out.println("[" + shown.size() + "] " + text);
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The page that a pager's child shows, counted from the current one. */
    static int page(View view) {
        ViewPager pager = (ViewPager) view.getParent();
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        return pager.getCurrentItem() + Math.round((view.getLeft() - pager.getPaddingLeft() - pager.getScrollX()) / (float) Math.max(width, 1));
    }
}
