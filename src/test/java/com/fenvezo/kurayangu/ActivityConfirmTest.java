package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityConfirmTest extends AppTest {

    /** ActivityConfirm as UrahisiFragment opens it for the first presidential candidate. */
    private ActivityConfirm confirm() {
        Intent intent = new Intent()
                .putExtra("extra_username", "AMINA JUMA HAMISI")
                .putExtra("candidate_key", 1L)
                .putExtra("avator", "raisi_amina.png")
                .putExtra("activity", "Raisi")
                .putExtra("jimbo", "");
        return Robolectric.buildActivity(ActivityConfirm.class, intent).setup().get();
    }

    @Test
    public void resultCodesTellCancelAndFailureApart() throws Exception {
        ActivityConfirm cancelled = confirm();
        cancelled.findViewById(R.id.finish_button_feedback).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());

        Backend.stop();
        try {
            ActivityConfirm failed = confirm();
            failed.findViewById(R.id.like_button_feedback).performClick();
            idleUntil(failed::isFinishing);
            assertEquals(2, shadowOf(failed).getResultCode());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        offline();
        ActivityConfirm confirm = confirm();
        confirm.findViewById(R.id.like_button_feedback).performClick();
        snackbar(confirm, confirm.getString(R.string.tatizo_la_kimtandao));
        assertFalse(confirm.isFinishing());
    }
}
