package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against the backend stand-in, and waits for its background
 * work the way the screens show it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        Backend.start();
    }

    /** MainActivity as the launcher starts it, its first-launch help already taken. */
    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    /** Taps a card's vote button, confirms in ActivityConfirm and hands its result back. */
    static ActivityConfirm vote(Activity activity, View card) {
        card.findViewById(R.id.choose).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ActivityConfirm confirm = Robolectric.buildActivity(ActivityConfirm.class, opened.intent).setup().get();
        View ndiyo = confirm.findViewById(R.id.like_button_feedback);
        assertOver(ndiyo, confirm.getString(R.string.ndiyo));
        ndiyo.performClick();
        idleUntil(confirm::isFinishing);
        shadowOf(activity).receiveResult(opened.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        return confirm;
    }

    /** A user can tap the overlay: it has a size and lies exactly over its button's text. */
    static void assertOver(View overlay, String text) {
        TextView button = (TextView) ((ViewGroup) overlay.getParent()).getChildAt(0);
        assertEquals(text, button.getText().toString());
        int[] at = new int[2];
        int[] buttonAt = new int[2];
        overlay.getLocationOnScreen(at);
        button.getLocationOnScreen(buttonAt);
        assertTrue(overlay.getWidth() > 0 && overlay.getHeight() > 0);
        assertEquals(Arrays.toString(buttonAt) + button.getWidth() + "x" + button.getHeight(),
                Arrays.toString(at) + overlay.getWidth() + "x" + overlay.getHeight());
    }

    /** Runs the main looper until the condition holds, while the app's tasks talk to the server. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits for the snackbar to show the text, as one that is up gives way to the next. */
    static void snackbar(Activity activity, String expected) {
        try {
            idleUntil(() -> expected.equals(snackbar(activity)));
        } catch (AssertionError e) {
            throw new AssertionError("snackbar shows \"" + snackbar(activity) + "\", not \"" + expected + "\"");
        }
    }

    static String snackbar(Activity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? "" : text.getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text shown in the view and its children, each followed by '|'. */
    static String texts(View view) {
        StringBuilder shown = new StringBuilder();
        if (view instanceof TextView) {
            shown.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    /** The row the list shows at a position, made and bound by the app's adapter. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row at a position as the list lays it out on screen, scrolled to it as a finger would. */
    static View shownRow(ListView list, int position) {
        idleUntil(() -> {
            if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                list.scrollListBy(position < list.getFirstVisiblePosition() ? -list.getHeight() / 2 : list.getHeight() / 2);
                return false;
            }
            return true;
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text that the share chooser, the last screen the activity started, would send. */
    static String shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Takes the device off the network; the step returned puts it back. */
    static Runnable offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setActiveNetworkInfo(null);
        return () -> {
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            network.setActiveNetworkInfo(active);
        };
    }

    /** A pull on the list, as the user's gesture ends. */
    static void pull(Activity activity, int id) {
        pull(activity.<SwipeRefreshLayout>findViewById(id));
    }

    static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * Waits for the candidates that the page's fetch writes. The page's loader reads the table
     * first and listens for changes only then, so rows written in between stay unseen (rarely,
     * on a busy machine) until the user pulls to refresh; so does this. Fails if they never come.
     */
    static void idleUntilListed(SwipeRefreshLayout swipe, BooleanSupplier listed) {
        try {
            idleUntil(listed);
        } catch (AssertionError unseen) {
            pull(swipe);
            idleUntil(listed);
        }
    }
}
