/*
 * Checks the help and about screens. The first-launch help is opened from the intent MainActivity
 * starts on its first setup: it shows the welcome, candidate and comment pages in turn, and the
 * third click of the next button finishes it. The about screen is reached through the menu, shows
 * the version, and closes from its finish button.
 */
package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpAboutTest extends AppTest {

    @Test
    public void firstLaunchHelpWelcomesThenShowsCandidatesAndComments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only a first launch starts help, and that intent carries the first-load flag that makes
        // help begin with the welcome page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();

        assertEquals(help.getString(R.string.wellcomText), text(help, R.id.help_text));
        assertOver(help.findViewById(R.id.next_button_feedback), help.getString(R.string.endelea));
        help.findViewById(R.id.next_button_feedback).performClick();
        assertEquals(help.getString(R.string.help_mgombea), text(help, R.id.help_text));
        help.findViewById(R.id.next_button_feedback).performClick();
        assertEquals(help.getString(R.string.help_maoni), text(help, R.id.help_text));
        // After two clicks the comments page is the last one, so the screen is still open until
        // the next click.
        assertFalse(help.isFinishing());
        help.findViewById(R.id.next_button_feedback).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndCloses() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();

        // The version line is checked as exact text.
        assertEquals("Version 1.0", text(about, R.id.version_text));
        assertOver(about.findViewById(R.id.finish_button_feedback), about.getString(R.string.funga));
        about.findViewById(R.id.finish_button_feedback).performClick();
        assertTrue(about.isFinishing());
    }
}
