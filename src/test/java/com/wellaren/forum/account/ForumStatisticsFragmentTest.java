/*
 * Runs ForumStatisticsActivity under Robolectric against the test server held by ForumTest and
 * checks the statistics card: its labels and values, the toast after tapping a row, a reload after
 * signing in, the empty view when loading fails, and how long values are cut. Each test opens the
 * activity through start(), which waits for the first load to finish. It then reads the row values
 * with values() or uses the card, tap and refresh helpers inherited from ForumTest.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.gamer.R;
import com.wellaren.ForumTest;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticRow;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest extends ForumTest {
    private ForumStatisticsActivity start() {
        // Module id 1 goes in as a long under ARG_MODULE_ID. setup() takes the activity through
        // create, start and resume, so the fragment has started loading before awaitLoad waits for
        // it.
        final Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        awaitLoad(activity);
        return activity;
    }

    private static List<String> values(final Activity activity) {
        final ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        final List<String> values = new ArrayList<>();
        // The loop starts at 1 to skip the first child, the header, and reads the row_value text
        // of each row after it, so five statistics give five strings.
        for (int i = 1; i < card.getChildCount(); i++) {
            values.add(((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    private static StatisticRow row(final String value) {
        // Only value is set; the card's cutting and toasting depend on nothing else, and the other
        // fields keep their defaults.
        final StatisticRow row = new StatisticRow();
        row.value = value;
        return row;
    }

    @Test
    public void showsEachReportedFigureAndToastsATappedValue() {
        final ForumStatisticsActivity activity = start();
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online"), card(activity, R.id.card_statistics_stats));
        // Online is 0 because nobody has signed in yet; refreshReloads checks that the same figure
        // becomes 1 after a login.
        assertEquals(asList("2", "3", "3", "2", "0"), values(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // Whether this index reaches Posts or Members, both read 3, so the toast must show 3.
        tap(activity, R.id.card_statistics_stats, 2);
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloads() {
        final ForumStatisticsActivity activity = start();
        app.forumStore.setCredentials("alice", "wonderland");
        app.forumStore.login(1);
        // The login adds a session on the server side, and refresh makes the fragment fetch again;
        // index 4 of values() is Online.
        refresh(activity);
        assertEquals("1", values(activity).get(4));
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewAndTheMessage() {
        // Stopping the server before start() makes the first load fail, so the card must be
        // hidden, the empty view shown and some message toasted.
        server.stop();
        final ForumStatisticsActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aValueOver20CharactersIsCutTo19AndDots() {
        final ForumStatisticsActivity activity = start();
        // The fragment sits in android.R.id.content. Fetching it lets the test build a
        // StatisticsCard by hand, and StatisticsCard is an inner class, so it needs this enclosing
        // instance.
        final ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
        card.rows = asList(row("12345678901234567890"), row("123456789012345678901"));
        // w() must run before the card is shown, because it sets up the header and the items from
        // rows. a(card) then swaps out whatever the card view already showed.
        card.w();
        ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
        // 20 characters is within the limit and stays whole. 21 characters is over it and becomes
        // the first 19 characters plus three dots, 22 in all.
        assertEquals(asList("12345678901234567890", "1234567890123456789..."), values(activity));
    }
}
