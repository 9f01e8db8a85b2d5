package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.fenvezo.kurayangu.utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginTest extends AppTest {

    /** ActivityLogin as MainActivity's comments item opens it while no nickname is saved. */
    private ActivityLogin login() {
        MainActivity main = launchMain();
        shadowOf(main).clickMenuItem(R.id.action_maoni);
        return Robolectric.buildActivity(ActivityLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void nicknameIsSentSavedAndShown() {
        ActivityLogin login = login();
        ((EditText) login.findViewById(R.id.user_name)).setText("Mwanaisha");
        assertOver(login.findViewById(R.id.next_button_feedback), login.getString(R.string.endelea));
        login.findViewById(R.id.next_button_feedback).performClick();
        idleUntil(() -> login.findViewById(R.id.hogera_layout).getVisibility() == View.VISIBLE);

        assertEquals("Mwanaisha", text(login, R.id.loged_in_username));
        assertEquals(View.GONE, login.findViewById(R.id.login_layout).getVisibility());
        assertEquals("Mwanaisha", new SessionManager(login).getUserId());
        idleUntil(() -> login.findViewById(R.id.finish_button_feedback).getWidth() > 0);
        assertOver(login.findViewById(R.id.finish_button_feedback), login.getString(R.string.endelea));
        login.findViewById(R.id.finish_button_feedback).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aFailedLoginClosesTheWaitAndSaysSo() throws Exception {
        ActivityLogin login = login();
        ((EditText) login.findViewById(R.id.user_name)).setText("Mwanaisha");
        Backend.stop();
        try {
            login.findViewById(R.id.next_button_feedback).performClick();
            snackbar(login, login.getString(R.string.tatizo_la_kimtandao));
        } finally {
            Backend.start();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_layout).getVisibility());
        assertEquals("", new SessionManager(login).getUserId());
    }

    @Test
    public void emptyNameIsRefusedAndLongOneWarned() {
        ActivityLogin login = login();
        login.findViewById(R.id.next_button_feedback).performClick();
        snackbar(login, login.getString(R.string.nickname_help));
        assertEquals("", new SessionManager(login).getUserId());

        EditText name = login.findViewById(R.id.user_name);
        name.setText("Mwanaisha Abdallah");
        assertEquals(0, ShadowToast.shownToastCount());
        name.setText("Mwanaisha Abdallah M");
        assertEquals(login.getString(R.string.maxmum_count), ShadowToast.getTextOfLatestToast());

        login.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }
}
