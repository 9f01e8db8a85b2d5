/*
 * Tests the Mbunge page's jimbo spinner, its per-jimbo candidate list and voting.
 * launchOnMbungePage must run first in each test because it sets every field the helpers use.
 * choose selects a spinner entry by its label. waitForCandidates waits for the list to hold the
 * given candidates plus a footer, and item reads adapter rows as Ubunge.
 */
package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvezo.kurayangu.data.KuraYanguContract;
import com.fenvezo.kurayangu.data.Ubunge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UbungeFragmentTest extends AppTest {

    private MainActivity activity;
    private UbungeFragment fragment;
    private ListView list;
    private Spinner majimbo;

    private void launchOnMbungePage() {
        activity = launchMain();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // If more than one UbungeFragment were attached, the last one found would be kept.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof UbungeFragment) {
                fragment = (UbungeFragment) page;
            }
        }
        list = activity.findViewById(R.id.ubunge_list_view);
        majimbo = activity.findViewById(R.id.toolbarSpinner);
        // The spinner holds 4 entries: the hint followed by the three majimbo.
        idleUntil(() -> majimbo.getAdapter().getCount() == 4);
    }

    private void choose(String jimbo) {
        for (int i = 0; i < majimbo.getAdapter().getCount(); i++) {
            // A label that matches no entry leaves the selection unchanged.
            if (majimbo.getAdapter().getItem(i).equals(jimbo)) {
                majimbo.setSelection(i);
            }
        }
    }

    /**
     * For example, 2 candidates means 3 rows. The wait also needs row 0's type to differ from 2,
     * so the list that was showing before the jimbo was chosen does not satisfy it.
     */
    private void waitForCandidates(int candidates) {
        // and the footer
        idleUntilListed(fragment.getView().findViewById(R.id.swipe_refresh_layout),
                () -> list.getAdapter().getCount() == candidates + 1 && item(0).getType() != 2);
    }

    private Ubunge item(int position) {
        // Casts the adapter item, so a row that is not Ubunge throws ClassCastException.
        return (Ubunge) list.getAdapter().getItem(position);
    }

    @Test
    public void offersTheSortedMajimboAfterTheHint() {
        launchOnMbungePage();

        // The majimbo follow the hint in alphabetical order.
        assertEquals("Chagua Jimbo", majimbo.getAdapter().getItem(0));
        assertEquals("Bonde la Mto", majimbo.getAdapter().getItem(1));
        assertEquals("Kilimani", majimbo.getAdapter().getItem(2));
        assertEquals("Pwani Mpya", majimbo.getAdapter().getItem(3));
        assertEquals("Kumpigia kura mgombea umpendaye chagua jimbo kwanza|",
                texts(row(list, 0)));
    }

    @Test
    public void jimboListsItsOwnCandidates() {
        launchOnMbungePage();

        choose("Kilimani");
        waitForCandidates(2);
        View page = fragment.getView();
        // Each row shows the name in title case followed by a space.
        assertEquals("Zawadi Ally Mussa ", text(row(list, 0), R.id.jina_la_mgombea));
        assertEquals("Joseph Petro Mallya ", text(row(list, 1), R.id.jina_la_mgombea));

        choose("Pwani Mpya");
        // A jimbo with no candidates shows the no-candidates message, and the loading layout stays
        // visible.
        idleUntil(() -> text(page, R.id.error_message).equals(activity.getString(R.string.hakuna_wagombea)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aVoteStaysWhenTheServerListsMoreCandidates() {
        // Chosen while the server listed only her in the jimbo.
        ContentValues halima = new ContentValues();
        halima.put("key", 21);
        halima.put("name", "HALIMA RASHIDI SELEMANI");
        halima.put("party", "Chama cha Maendeleo");
        halima.put("success", 22);
        halima.put("favourite", 1);
        halima.put("location", "Bonde la Mto");
        // A stored row with favourite 1 stands for a vote made earlier, and it is inserted before
        // the page opens.
        RuntimeEnvironment.getApplication().getContentResolver().insert(KuraYanguContract.Ubunge.CONTENT_URI, halima);
        launchOnMbungePage();

        choose("Bonde la Mto");
        // The server now lists three candidates, plus the row of type 1 at position 0 that also
        // appears after a vote. The earlier choice is still at position 1 with favourite 1.
        waitForCandidates(4);
        assertEquals(1, item(0).getType());
        assertEquals("HALIMA RASHIDI SELEMANI", item(1).getmCandidateName());
        assertEquals(1, item(1).getMyFavouriteCandidate());
    }

    @Test
    public void voteNeedsAJimboAndIsNotRepeated() {
        launchOnMbungePage();
        // Choosing before a jimbo is selected only shows the "choose a jimbo" message.
        fragment.chooseCandidate(0);
        snackbar(activity, activity.getString(R.string.chagua_jimbo));

        choose("Bonde la Mto");
        waitForCandidates(3);
        long votes = item(1).getmCandidateSuccess();
        vote(activity, row(list, 1));
        // After the vote a type 1 row is added at position 0, so the voted candidate moves from
        // position 1 to 2.
        idleUntil(() -> item(0).getType() == 1);

        snackbar(activity, "Umemchagua mgombea ELIA YOHANA MOSHI");
        // For example, if the candidate had 22 votes before, the row now shows 23 and favourite 1.
        assertEquals(votes + 1, item(2).getmCandidateSuccess());
        assertEquals(1, item(2).getMyFavouriteCandidate());
        // Choosing again from another row only shows the already-voted message with the earlier
        // candidate's name.
        row(list, 3).findViewById(R.id.choose).performClick();
        snackbar(activity, activity.getString(R.string.umeshapiga_ubunge) + "ELIA YOHANA MOSHI");
    }
}
