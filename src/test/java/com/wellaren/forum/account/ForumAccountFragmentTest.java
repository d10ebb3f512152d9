/*
 * Tests of the account and forum cards that ForumAccountFragment shows for module 1 against the
 * served forum. Each test starts the main screen, sometimes edits module.config or module.user
 * directly and refreshes, then compares card texts, menu items and the intents of started screens.
 * The expected names, such as alice with password wonderland and user id 1, come from the forum's
 * data file.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mobile.gamer.R;
import com.wellaren.ForumTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends ForumTest {
    /**
     * Module 1 must be the settings' module, since ForumStore registers no other id.
     */
    private ForumModule module;

    @Before
    public void findModule() {
        // JUnit runs ForumTest's @Before first, so app is already set here.
        module = app.forumStore.getModule(1);
    }

    /**
     * Writes the saved account before startMain, so the first load finds it.
     */
    private void saveAccount(final String username, final String password) {
        app.accountStore.setUsername(module, username);
        app.accountStore.setPassword(module, password);
    }

    private static MenuItem menuItem(final Activity activity, final int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /**
     * Compares image requests through a freshly built controller rather than waiting for Fresco to
     * load the image.
     */
    private static void assertAvatar(final Activity activity, final ImageRequest request) {
        final SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
        assertTrue(((PipelineDraweeController) avatar.getController()).isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(request).build()));
    }

    /**
     * Every row opens its screen with ARG_MODULE_ID 1.
     */
    private void assertOpened(final Class<?> screen, final Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signedOutCardsOfferSignInSignUpAndStatistics() {
        final MainActivity activity = startMain();
        // Signed out, the account card offers sign-in and sign-up, and the forum card offers only
        // statistics.
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void savedAccountSignsInOnLoad() {
        saveAccount("alice", "wonderland");
        final MainActivity activity = startMain();
        // The header shows the user name, followed by the signed-in rows; row 4 is Sign out.
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        // module.user is set by the login the load performed, so its avatarUrl is the forum's.
        assertAvatar(activity, ImageRequest.fromUri(module.user.avatarUrl));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void heldCredentialsWinOverSavedOnes() {
        saveAccount("alice", "wonderland");
        app.forumStore.setCredentials("bob", "builder");
        // Credentials already held in ForumStore are used instead of the saved alice account.
        assertEquals("bob", card(startMain(), R.id.card_account).get(0));
    }

    @Test
    public void signUpOnlyWhenRegistrationIsOne() {
        final MainActivity activity = startMain();
        // Edits the loaded config directly; the test expects the card after the refresh to drop
        // Sign up, so only the value "1" shows it.
        module.config.registrationEnabled = "0";
        refresh(activity);
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
    }

    @Test
    public void peopleNeedConfigAListAndGuestsAllowedOrASignedInUser() {
        final MainActivity activity = startMain();
        module.config.guestMemberListEnabled = "1";
        refresh(activity);
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));

        // Once the list is disabled, a signed-in user does not bring People back.
        module.config.memberListDisabled = "1";
        module.user = new ForumUser();
        refresh(activity);
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));

        // With the forum stopped and no config, People stays hidden even though a user is still
        // set.
        server.stop();
        module.config = null;
        refresh(activity);
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void rowTapsOpenTheirScreensWithTheModule() {
        MainActivity activity = startMain();
        tap(activity, R.id.card_account, 1);
        // Row 1, Sign in, starts for a result with request code 3, and row 2, Sign up, with 7, as
        // MainActivity.onActivityResult expects.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        tap(activity, R.id.card_account, 2);
        // peek leaves the intent queued, so the get on the next line sees the same start.
        final Intent signUp = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertOpened(ForumSignUpActivity.class, signUp);
        tap(activity, R.id.card_forum, 1);
        assertOpened(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());

        saveAccount("alice", "wonderland");
        activity = startMain();
        final Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumProfileActivity.class};
        for (int row = 1; row <= screens.length; row++) {
            tap(activity, R.id.card_account, row);
            // The intent taken after the loop is the profile screen's, which also carries the
            // user's name and id.
            assertOpened(screens[row - 1], shadowOf(app).peekNextStartedActivity());
        }
        final Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
        tap(activity, R.id.card_forum, 1);
        // Signed in, row 1 of the forum card is People instead of Statistics.
        assertOpened(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signInReturnsOkAndTheCardsReload() {
        final MainActivity activity = startMain();
        tap(activity, R.id.card_account, 1);
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertOpened(ForumSignInActivity.class, request);
        // The sign-in screen is built from the recorded intent, so it reads ARG_MODULE_ID 1.
        final ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request).setup().get();
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in).performClick();
        // The task's failure path runs only when await idles the main looper.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password for alice.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        // A failed login leaves the module without a user and keeps the screen open.
        assertNull(module.user);

        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        await(signIn::isFinishing);
        // Success saves the credentials and sets RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("wonderland", app.accountStore.getPassword(module));
        // receiveResult hands the result back under the request code recorded with this intent, 3,
        // which MainActivity forwards as 111 so the cards reload.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        awaitLoad(activity);
        assertEquals("alice", card(activity, R.id.card_account).get(0));
    }

    @Test
    public void signOutAsksThenForgetsTheAccountAndEndsTheSession() {
        saveAccount("alice", "wonderland");
        final MainActivity activity = startMain();
        // Turning guest search off lets the last assertion show that the search item hides once
        // signed out.
        module.config.guestSearchEnabled = "0";
        tap(activity, R.id.card_account, 4);
        // The negative button dismisses the question and keeps the user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", module.user.userName);

        tap(activity, R.id.card_account, 4);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of this forum?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.user);
        assertNull(app.accountStore.getUsername(module));
        // The held credentials are cleared asynchronously, so the test waits for them.
        await(() -> app.forumStore.username == null);
        // The forum reports nobody online afterwards, which shows that the logout reached it.
        assertEquals(0L, (long) app.forumStore.getStatistics(1).data.totalOnline);
        assertFalse(menuItem(activity, R.id.menu_search).isVisible());

        // Another screen that hosts the cards signs out the same way.
        saveAccount("alice", "wonderland");
        // The same fragment, hosted by a different screen and added with commitNow so it is
        // attached at once.
        final ForumAccountFragment fragment = new ForumAccountFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        fragment.setArguments(arguments);
        final ForumProfileActivity host = Robolectric.buildActivity(ForumProfileActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitLoad(host);
        tap(host, R.id.card_account, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.user);
        assertNull(app.accountStore.getUsername(module));
    }

    @Test
    public void searchHandsTheQueryToTheSearchScreen() {
        final MainActivity activity = startMain();
        // Expected visible while signed out, so the served config allows guest search.
        final MenuItem search = menuItem(activity, R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("co-op", true);
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertOpened(ForumSearchActivity.class, intent);
        assertEquals("co-op", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchOnlyForGuestSearchOrASignedInUserAsOfTheLastLoad() {
        final MainActivity activity = startMain();
        module.config.guestSearchEnabled = "0";
        // refreshNavigation only rebuilds the menu from the last load, so the edit hides search
        // without a reload.
        activity.refreshNavigation();
        await(() -> !menuItem(activity, R.id.menu_search).isVisible());
        app.forumStore.setCredentials("alice", "wonderland");
        // The held credentials make the reload sign in, and a signed-in user brings search back.
        refresh(activity);
        await(() -> menuItem(activity, R.id.menu_search).isVisible());
    }

    @Test
    public void request111ReloadsAndRefreshIsIgnoredWhileALoadRuns() throws Exception {
        final MainActivity activity = startMain();
        module.config = null;
        // Request code 111 with RESULT_CANCELED still starts a reload.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_CANCELED, null);
        // Sleeps for up to 5 s without idling the looper, so the background part can fetch the
        // config while onPostExecute stays queued and the load still counts as running.
        for (int i = 0; module.config == null && i < 500; i++) {
            Thread.sleep(10);
        }
        // The reload has fetched the config; it ends only when the UI thread runs, so it still runs.
        assertNotNull(module.config);
        module.config = null;
        // This tap arrives while the first load runs and is expected to be ignored.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Gives any reload started by the tap time to fetch the config, so the null check below
        // shows that none ran.
        Thread.sleep(300);
        awaitLoad(activity);
        assertNull(module.config);
        // The first load ends with config null, so Sign up is gone.
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));

        // A refresh after the load has ended runs, fetches the config again and brings Sign up
        // back.
        refresh(activity);
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
    }

    @Test
    public void darkThemeAndALightActionBarPickDarkLayoutsAndBlackIcons() {
        // Set before startMain because the screen reads these settings when it is created.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFFFFF";
        final MainActivity activity = startMain();
        final TextView title = activity.findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        // Signed out, the avatar is the dark theme's default.
        assertAvatar(activity, ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build());
        // The light action bar takes the black icon variant.
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(activity, R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
