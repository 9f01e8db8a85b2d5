/*
 * Tests MainActivity's start, paging and menu. A first launch shows the Raisi and Mbunge tabs,
 * starts the first-load help and starts the registration service, while a later launch starts no
 * help. Changing page updates the static candidateType. The comments menu routes through login
 * until a nickname is stored, then opens comments for the current page's type.
 */
package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.fenvezo.kurayangu.gcm.RegistrationIntentService;
import com.fenvezo.kurayangu.utilities.SessionManager;
import com.fenvezo.kurayangu.utilities.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsPagesWelcomeHelpOnceAndRegisters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Raisi", tabs.getTabAt(0).getText());
        assertEquals("Mbunge", tabs.getTabAt(1).getText());
        // The first started activity is help with the first-load flag, and the first started
        // service is registration.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra(Utility.EXTRA_IS_FIRST_LOAD, false));
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A second activity instance in the same test starts no help, so the first-launch state is
        // kept outside the activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void pageChangesCandidateType() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);

        // candidateType is a static field, so its value is shared by every instance; page 1 sets
        // the Ubunge type and page 0 sets the Raisi type.
        pager.setCurrentItem(1);
        assertEquals(Utility.TYPE_UBUNGE, MainActivity.candidateType);
        pager.setCurrentItem(0);
        assertEquals(Utility.TYPE_URAISI, MainActivity.candidateType);
    }

    @Test
    public void commentsMenuAsksForNicknameFirst() {
        MainActivity activity = launchMain();
        ShadowActivity shadow = shadowOf(activity);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

        // With no user id stored yet, the comments menu starts login for a result instead of
        // comments.
        shadow.clickMenuItem(R.id.action_maoni);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());

        new SessionManager(activity).setUserId("Juma");
        // Storing a nickname before the RESULT_OK reply lets the activity go on to comments with
        // the current page's type, which is Ubunge since page 1 was chosen.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent maoni = shadow.getNextStartedActivity();
        assertEquals(ActivityMaoni.class.getName(), maoni.getComponent().getClassName());
        assertEquals(Utility.TYPE_UBUNGE, maoni.getStringExtra(Utility.EXTRA_CANDIDATE_TYPE));

        // Once a user id exists, the comments menu opens the comments screen directly, with no
        // login step.
        shadow.clickMenuItem(R.id.action_maoni);
        assertEquals(ActivityMaoni.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_help);
        assertEquals(ActivityHelp.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_about);
        assertEquals(ActivityAbout.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
