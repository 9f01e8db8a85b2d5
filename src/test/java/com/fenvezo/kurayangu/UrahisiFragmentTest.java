package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.data.Uraisi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UrahisiFragmentTest extends AppTest {

    private MainActivity activity;
    private ListView list;

    private void launch() {
        activity = launchMain();
        list = activity.findViewById(R.id.uraisiListView);
    }

    private void waitForCandidates() {
        // three candidates and the footer
        idleUntilListed(activity.findViewById(R.id.swipe_refresh_layout), () -> list.getAdapter().getCount() == 4);
    }

    private Uraisi item(int position) {
        return (Uraisi) list.getAdapter().getItem(position);
    }

    @Test
    public void listsTheServersCandidatesAsCards() {
        launch();
        waitForCandidates();

        View card = row(list, 0);
        assertEquals("AMINA JUMA HAMISI", text(card, R.id.jina_la_mgombea));
        assertEquals("Chama cha Haki", text(card, R.id.chama_cha_mgombea));
        assertEquals("Haki na usawa kwa kila mwananchi", text(card, R.id.kaulimbiu_ya_mgombea));
        assertEquals("NEEMA SAIDI KASSIM", text(row(list, 2), R.id.jina_la_mgombea));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void showsTheMessageWithoutServerOrNetworkAndLoadsOnPull() throws Exception {
        Backend.stop();
        try {
            launch();
            idleUntil(() -> text(activity, R.id.error_message).startsWith("Hakuna wagombea kwasasa"));
            assertEquals(2, list.getAdapter().getCount() + 1);

            Runnable online = offline();
            pull(activity, R.id.swipe_refresh_layout);
            snackbar(activity, activity.getString(R.string.tatizo_la_kimtandao_toast));
            assertFalse(activity.<SwipeRefreshLayout>findViewById(R.id.swipe_refresh_layout).isRefreshing());
            online.run();
        } finally {
            Backend.start();
        }
        pull(activity, R.id.swipe_refresh_layout);
        waitForCandidates();
    }

    @Test
    public void voteWritesCountsLeadsWithResultsAndIsNotRepeated() {
        launch();
        waitForCandidates();
        long before = item(0).getmCandidateSuccess() + item(1).getmCandidateSuccess() + item(2).getmCandidateSuccess();

        ActivityConfirm confirm = vote(activity, row(list, 1));
        assertTrue(text(confirm, R.id.confirm_message).contains("BARAKA MWITA OMARI"));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        idleUntil(() -> item(0).getType() == 1);

        snackbar(activity, "Umemchagua mgombea BARAKA MWITA OMARI");
        assertEquals(1, item(2).getMyFavouriteCandidate());
        long after = item(1).getmCandidateSuccess() + item(2).getmCandidateSuccess() + item(3).getmCandidateSuccess();
        assertEquals(before + 1, after);
        String results = texts(row(list, 0));
        assertTrue(results, results.contains("BARAKA MWITA OMARI|Kura " + item(2).getmCandidateSuccess() + "|"));
        assertTrue(results, results.contains("Jumla ya kura " + after + "|"));

        row(list, 0).findViewById(R.id.action_share).performClick();
        assertTrue(shared(activity).startsWith("Kutokana na #KuraYanguApp maoni ya Uraisi mpaka sasa : AMINA JUMA HAMISI Kura "));

        row(list, 3).findViewById(R.id.choose).performClick();
        snackbar(activity, activity.getString(R.string.umeshapiga_kura) + "BARAKA MWITA OMARI");
    }

    @Test
    public void aVoteStaysWhenTheServerListsMoreCandidates() {
        // Chosen while the server listed only her.
        ContentValues amina = new ContentValues();
        amina.put("key", 1);
        amina.put("name", "AMINA JUMA HAMISI");
        amina.put("party", "Chama cha Haki");
        amina.put("success", 121);
        amina.put("favourite", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(KuraYanguContract.Uraisi.CONTENT_URI, amina);
        launch();
        // the results row, three candidates and the footer
        idleUntilListed(activity.findViewById(R.id.swipe_refresh_layout), () -> list.getAdapter().getCount() == 5);

        assertEquals(1, item(0).getType());
        assertEquals("AMINA JUMA HAMISI", item(1).getmCandidateName());
        assertEquals(1, item(1).getMyFavouriteCandidate());
    }

    @Test
    public void cardOpensTheCandidatesProfile() {
        launch();
        waitForCandidates();

        row(list, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class, intent).setup().get();
        assertEquals("NEEMA SAIDI KASSIM", text(profile, R.id.jina_la_mgombea));
        assertEquals("Chama cha Maendeleo", text(profile, R.id.chama_cha_mgombea));
        assertEquals("Mwalimu na mwanzilishi wa shule za jamii vijijini.", text(profile, R.id.profile_text));
        assertEquals(View.GONE, profile.findViewById(R.id.progress_count_text).getVisibility());
    }

    @Test
    public void cardSharesThroughItsPopup() {
        launch();
        waitForCandidates();

        shownRow(list, 0).findViewById(R.id.action_share).performClick();
        ListView popup = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        assertEquals("#KuraYanguApp Mpigie kura mgombea Amina Juma Hamisi Kupitia chama cha Chama cha Haki"
                + " kupitia Kura Yangu App : " + activity.getString(R.string.google_play_link), shared(activity));
    }
}
