package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvezo.kurayangu.server.JSONParser;
import com.fenvezo.kurayangu.utilities.SessionManager;
import com.fenvezo.kurayangu.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class CommentsTest extends AppTest {

    @Before
    public void emptyBackend() throws Exception {
        Backend.stop();
        Backend.start();
    }

    /** ActivityMaoni as MainActivity's menu opens it on the Raisi page, once Juma has a nickname. */
    private ActivityController<ActivityMaoni> commentsScreen() {
        MainActivity main = launchMain();
        new SessionManager(main).setUserId("Juma");
        shadowOf(main).clickMenuItem(R.id.action_maoni);
        return Robolectric.buildActivity(ActivityMaoni.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private ActivityMaoni openComments() {
        return commentsScreen().get();
    }

    /** The first comment's replies, as a tap on its reply count opens them. */
    private static ActivityMaoniReply openReplies(ActivityMaoni maoni) {
        row(maoni.findViewById(R.id.maoni_list_view), 0).findViewById(R.id.reply_layout).performClick();
        return Robolectric.buildActivity(ActivityMaoniReply.class,
                shadowOf(maoni).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Posts as another user would, through the app's own request. */
    private static long post(String url, String... params) throws Exception {
        List<NameValuePair> parameters = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            parameters.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        return new JSONParser().makeHttpRequest(url, Utility.METHOD_POST, parameters)
                .getJSONObject(url.equals(Utility.LOAD_MAONI_SEND) ? "comment" : "replies")
                .getLong(url.equals(Utility.LOAD_MAONI_SEND) ? "comment_id" : "reply_id");
    }

    private static long comment(String text) throws Exception {
        return post(Utility.LOAD_MAONI_SEND, "comment", text, "commentator", "Neema", "type", "Raisi",
                "app_id", "neema-app", "location", "Arusha");
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.ongeza_maoni)).setText(text);
        activity.findViewById(R.id.send_maoni).performClick();
    }

    /** Scrolls to the list's end at once, as a fling does, with nothing else run meanwhile. */
    private static void fling(ListView list) {
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /** A comment with 31 replies, under the same ids whenever the backend starts empty. */
    private static void thread() throws Exception {
        long key = comment("Ajira kwa vijana");
        for (int i = 1; i <= 31; i++) {
            post(Utility.LOAD_REPLY_MAONI_SEND, "comment_id", String.valueOf(key), "reply_name", "Ali",
                    "reply", "Jibu " + i, "name", "Neema", "c_appId", "neema-app", "app_id", "ali-app",
                    "comment", "Ajira kwa vijana", "location", "");
        }
    }

    private static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.maoni_list_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    @Test
    public void commentsShowTheHeaderAndTakeANewOneOnTop() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).setHeaderText("Elimu bure kwa wote?");
        ActivityMaoni maoni = openComments();
        assertEquals("Elimu bure kwa wote?", text(maoni, R.id.header_layout));
        assertEquals("Juma", text(maoni, R.id.maoni_user));
        idleUntil(() -> text(maoni, R.id.error_message).equals("Hakuna maoni kwa sasa \nkuwa wa kwanza kuongeza maoni"));

        View sendButton = maoni.findViewById(R.id.send_maoni);
        assertFalse(sendButton.isEnabled());
        ((EditText) maoni.findViewById(R.id.ongeza_maoni)).setText("Ndiyo");
        assertTrue(sendButton.isEnabled());
        comment("Maoni ya awali");
        send(maoni, "Elimu bure ni haki");
        idleUntil(() -> rows(maoni) == 1);

        ListView list = maoni.findViewById(R.id.maoni_list_view);
        View row = row(list, 0);
        assertEquals("Juma", text(row, R.id.user_name));
        assertEquals("Elimu bure ni haki", text(row, R.id.maoni));
        assertEquals(View.GONE, maoni.findViewById(R.id.loading_layout).getVisibility());
        snackbar(maoni, maoni.getString(R.string.umeongeza_maoni_text));
        row.findViewById(R.id.image_twitter).performClick();
        assertEquals("#KuraYanguApp Elimu bure ni haki", shared(maoni));

        pull(maoni, R.id.swipe_refresh_layout);
        idleUntil(() -> rows(maoni) == 2);
        assertEquals("Elimu bure ni haki", text(row(list, 0), R.id.maoni));
        assertEquals("Maoni ya awali", text(row(list, 1), R.id.maoni));
    }

    @Test
    public void aReplyIsPostedAndReloadsTheComments() throws Exception {
        comment("Barabara zijengwe vijijini");
        ActivityMaoni maoni = openComments();
        idleUntil(() -> rows(maoni) == 1);
        ListView list = maoni.findViewById(R.id.maoni_list_view);
        row(list, 0).findViewById(R.id.image_reply).performClick();
        ShadowActivity.IntentForResult open = shadowOf(maoni).getNextStartedActivityForResult();
        ActivityMaoniReply reply = Robolectric.buildActivity(ActivityMaoniReply.class, open.intent).setup().get();
        idleUntil(() -> text(reply, R.id.error_message).equals("Kuwa wa kwanza kujibu"));
        assertEquals("Mjibu Neema", ((EditText) reply.findViewById(R.id.ongeza_maoni)).getHint().toString());

        send(reply, "Nakubali kabisa");
        idleUntil(() -> rows(reply) == 1);
        ListView replies = reply.findViewById(R.id.maoni_list_view);
        assertEquals("Juma", text(row(replies, 0), R.id.user_name));
        assertEquals("Nakubali kabisa", text(row(replies, 0), R.id.maoni));
        pull(reply, R.id.swipe_refresh_layout);
        idleUntil(() -> !((SwipeRefreshLayout) reply.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(1, rows(reply));

        reply.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        shadowOf(maoni).receiveResult(open.intent, Activity.RESULT_OK, null);
        idleUntil(() -> text(row(list, 0), R.id.reply_count).equals("Jibu 1"));
    }

    @Test
    public void scrollingFetchesTheNextBatchWithoutRepeats() throws Exception {
        for (int i = 1; i <= 31; i++) {
            comment("Maoni " + i);
        }
        ActivityMaoni maoni = openComments();
        idleUntil(() -> rows(maoni) == 30);
        ListView list = maoni.findViewById(R.id.maoni_list_view);
        assertEquals("Maoni 31", text(row(list, 0), R.id.maoni));

        // A newer comment moves "Maoni 2" from batch 1 into batch 2.
        comment("Maoni 32");
        shownRow(list, 30);
        idleUntil(() -> rows(maoni) >= 31);
        assertEquals(31, rows(maoni));
        assertEquals("Maoni 2", text(row(list, 29), R.id.maoni));
        assertEquals("Maoni 1", text(row(list, 30), R.id.maoni));
    }

    @Test
    public void repliesPageOnScroll() throws Exception {
        thread();
        ActivityMaoni maoni = openComments();
        idleUntil(() -> rows(maoni) == 1);
        ActivityMaoniReply reply = openReplies(maoni);
        idleUntil(() -> rows(reply) == 30);

        shownRow(reply.findViewById(R.id.maoni_list_view), 30);
        idleUntil(() -> rows(reply) == 31);
        assertEquals("Jibu 1", text(row(reply.findViewById(R.id.maoni_list_view), 30), R.id.maoni));
    }

    @Test
    public void aReplyPageThatFailedIsAskedForAgain() throws Exception {
        thread();
        ActivityMaoni maoni = openComments();
        idleUntil(() -> rows(maoni) == 1);
        ActivityMaoniReply reply = openReplies(maoni);
        idleUntil(() -> rows(reply) == 30);
        ListView replies = reply.findViewById(R.id.maoni_list_view);

        Backend.stop();
        try {
            shownRow(replies, 30);
            View footer = reply.findViewById(R.id.progress_footer);
            idleUntil(() -> !footer.isShown());
        } finally {
            Backend.start();
        }
        thread();
        shownRow(replies, 0);
        shownRow(replies, 30);
        idleUntil(() -> rows(reply) == 31);
    }

    @Test
    public void aPageCutShortIsAskedForAgainAndAPullMeanwhileOnlyStops() throws Exception {
        for (int i = 1; i <= 31; i++) {
            comment("Maoni " + i);
        }
        ActivityController<ActivityMaoni> screen = commentsScreen();
        ActivityMaoni maoni = screen.get();
        idleUntil(() -> rows(maoni) == 30);
        ListView list = maoni.findViewById(R.id.maoni_list_view);
        SwipeRefreshLayout swipe = maoni.findViewById(R.id.swipe_refresh_layout);

        // The next batch is on its way when the user pulls, then leaves the screen and comes back.
        fling(list);
        View footer = maoni.findViewById(R.id.progress_footer);
        assertTrue(footer.isShown());
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        screen.pause().resume();
        idleUntil(() -> !footer.isShown());
        assertEquals(30, rows(maoni));

        shownRow(list, 0);
        shownRow(list, 30);
        idleUntil(() -> rows(maoni) == 31);
        assertEquals("Maoni 1", text(row(list, 30), R.id.maoni));
    }

    @Test
    public void aPostThatFailsGivesItsTextBackAndSaysSo() throws Exception {
        comment("Barabara zijengwe vijijini");
        ActivityMaoni maoni = openComments();
        idleUntil(() -> rows(maoni) == 1);
        ActivityMaoniReply reply = openReplies(maoni);
        idleUntil(() -> text(reply, R.id.error_message).equals("Kuwa wa kwanza kujibu"));

        Backend.stop();
        try {
            for (Activity screen : new Activity[]{maoni, reply}) {
                send(screen, "Elimu bure ni haki");
                snackbar(screen, screen.getString(R.string.tatizo_la_kimtandao));
                assertEquals("Elimu bure ni haki", text(screen, R.id.ongeza_maoni));
            }
        } finally {
            Backend.start();
        }
        assertEquals(1, rows(maoni));
        assertEquals(0, rows(reply));
    }
}
