/*
 * Launches MainActivity at a 360 by 640 dp size with native drawing, then waits until the
 * president list has loaded and the pictures have had time to arrive. It then writes the tab
 * titles, and each Uraisi row's name, affiliation and slogan, to standard output. Finally it draws
 * the whole window into a bitmap and saves it as a PNG.
 */
package com.fenvezo.kurayangu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvezo.kurayangu.data.Uraisi;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): runs the backend stand-in, launches MainActivity under
 * Robolectric, prints what its first screen shows and saves it as target/kurayangu.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class KuraYanguStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView raisi = activity.findViewById(R.id.uraisiListView);
        // Waits for more than one adapter row; rows that are not Uraisi objects are skipped when
        // printing below.
        idleUntil(() -> raisi.getAdapter().getCount() > 1);
        // The pictures come on Glide's own threads.
        Thread.sleep(1000);
        // A second pass after the sleep runs whatever the picture threads posted back to the main
        // thread.
        idleUntil(() -> true);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder screen = new StringBuilder("Kura Yangu — pages:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(' ').append(tabs.getTabAt(i).getText());
        }
        screen.append("\nRaisi candidates:");
        for (int i = 0; i < raisi.getAdapter().getCount(); i++) {
            Object item = raisi.getAdapter().getItem(i);
            if (item instanceof Uraisi) {
                Uraisi candidate = (Uraisi) item;
                screen.append("\n  ").append(candidate.getmCandidateName()).append(" (")
                        .append(candidate.getmCandidatePoAffiliation()).append(") ")
                        .append(candidate.getmCandidatePartySlogan());
            }
        }
        System.out.println(screen);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must be set up and laid
        // out first, or the size would be zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress fails; FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        try (OutputStream out = new FileOutputStream("target/kurayangu.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/kurayangu.png");
    }
}
