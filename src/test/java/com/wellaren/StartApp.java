/*
 * Starts the main screen against the served forum, prints both cards' texts, and draws the window
 * into a bitmap saved as a PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mobile.gamer.R;
import com.wellaren.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the main screen under Robolectric, the app's host here, against the
 * forum stand-in. Prints the cards once loaded and writes target/main.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ForumTest {
    @Test
    public void start() throws Exception {
        final MainActivity activity = startMain();
        System.out.println("Account card: " + card(activity, R.id.card_account));
        System.out.println("Forum card: " + card(activity, R.id.card_forum));
        final View window = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // A second for Fresco's threads to deliver the avatar and for its fade-in, which drawing starts.
        for (int frame = 0; frame < 50; frame++) {
            window.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // idleFor only moves the looper's clock; the real sleep lets Fresco's own threads make
            // progress between frames.
            Thread.sleep(20);
        }
        // One more draw after the last idle, so the saved image shows the final state.
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/main.png");
    }
}
