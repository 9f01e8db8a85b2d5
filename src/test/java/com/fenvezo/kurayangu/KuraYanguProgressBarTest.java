package com.fenvezo.kurayangu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.fenvezo.kurayangu.custom.KuraYanguProgressBar;
import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class KuraYanguProgressBarTest extends AppTest {

    private static void after(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void imagesFadeInTurnUntilStopped() {
        // Loading screens of earlier tests leave their endless animations in the library's lists,
        // while the host empties the main looper that would have run them.
        ValueAnimator.clearAllAnimations();
        KuraYanguProgressBar bar = new KuraYanguProgressBar(RuntimeEnvironment.getApplication());
        View yes = bar.findViewById(R.id.kurayangu_yes);
        View no = bar.findViewById(R.id.kurayangu_no);
        assertEquals(View.INVISIBLE, no.getVisibility());

        // Each image fades in for 600 ms and out for 600 ms, the yes image first.
        after(650);
        assertEquals(1f, yes.getAlpha(), 0.2f);
        after(650);
        assertEquals(0f, yes.getAlpha(), 0.2f);
        assertEquals(View.VISIBLE, no.getVisibility());
        after(600);
        assertEquals(1f, no.getAlpha(), 0.2f);
        after(600);
        assertEquals(0f, no.getAlpha(), 0.2f);
        after(600);
        assertEquals(1f, yes.getAlpha(), 0.2f);

        bar.stopLoading();
        assertLoopEnds(bar);
    }

    @Test
    public void theLoopEndsWhenItsScreenCloses() {
        ValueAnimator.clearAllAnimations();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        KuraYanguProgressBar bar = new KuraYanguProgressBar(screen.get());
        screen.get().setContentView(bar);
        after(650);
        screen.pause().stop().destroy();
        assertLoopEnds(bar);
    }

    /** The running fade ends, and then neither image shows again. */
    private static void assertLoopEnds(KuraYanguProgressBar bar) {
        View yes = bar.findViewById(R.id.kurayangu_yes);
        View no = bar.findViewById(R.id.kurayangu_no);
        after(1000);
        for (int i = 0; i < 10; i++) {
            after(250);
            assertEquals(0f, yes.getAlpha() + no.getAlpha(), 0.01f);
        }
    }
}
