/*
 * Base for the Robolectric tests. Before each test it takes the ApplicationContext and starts
 * ForumServer with a data file on the port of the settings' forum URL, and it stops the server
 * after each test. Helpers drive the main looper until background loads end, tap rows and read a
 * card's texts, so subclasses can compare cards as lists of strings.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.gamer.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the forum stand-in on its data file (-Dforum.data to give another) at the settings' address. */
public abstract class ForumTest {
    protected ApplicationContext app;
    protected ForumServer server;

    @Before
    public void startForum() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // URL.getPort returns -1 when the URL names no port, so ForumUrl must carry one.
        server = new ForumServer(new URL(app.configManager.forumUrl).getPort(), System.getProperty("forum.data", "stubs/forum/forum.properties"));
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /** Runs the UI thread until the condition holds. */
    protected static void await(final BooleanSupplier done) {
        // Ten seconds of wall-clock time; once it passes, the loop fails the test with "timed
        // out".
        final long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advances the paused main looper by 10 ms, which runs posted work such as
            // BaseAsyncTask's onPostExecute; without it, background results never reach the UI.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits until the screen's load has ended and its progress bar faded out. */
    protected static void awaitLoad(final Activity activity) {
        // Looked up once, so the screen must have a view with id progress when this is called.
        final View progress = activity.findViewById(R.id.progress);
        await(() -> progress.getVisibility() == View.GONE);
    }

    /** The main screen once its cards have loaded. */
    protected static MainActivity startMain() {
        // setup takes the activity through create, start, resume and visible, so the hosted
        // fragment is attached before the wait.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitLoad(activity);
        return activity;
    }

    /** Taps the refresh item and waits for the reload. */
    protected static void refresh(final Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        awaitLoad(activity);
    }

    /** Taps a row of a card; row 1 is the first under the header. */
    protected static void tap(final Activity activity, final int cardId, final int row) {
        ((ViewGroup) activity.findViewById(cardId)).getChildAt(row).performClick();
    }

    /** The card's title, then each row's label. */
    protected static List<String> card(final Activity activity, final int id) {
        final ViewGroup card = activity.findViewById(id);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the header, read through its title view; every later child is a row, read
            // through its label view.
            final TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
