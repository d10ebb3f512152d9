/*
 * Shows a forum module's account and browse options as two cards, and offers a search box in the
 * action bar. onActivityCreated reads the module id from the fragment arguments, looks up the
 * module, hides both card views and starts a CardLoadTask. That task's doInBackground calls
 * loadAccount, which fills in the module's config and signed-in user when they are missing; its
 * onPostExecute then rebuilds both cards from that module state and fades out the progress bar.
 * Each list item carries an action string, and its handler starts the matching activity for it.
 * Sign-out first clears local state, then runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mobile.gamer.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the SearchView's query and close listener, so a submitted
 * search comes back to onQueryTextSubmit. Nested cards, items and tasks are inner classes and read
 * the fragment's fields directly.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Set in onCreate and then read by onCreateView, the menu, both tasks and both cards for theme
     * config, the stores and starting activities.
     */
    protected ApplicationContext appContext;
    /**
     * Looked up in onActivityCreated; loadAccount fills in its config and user, and the menu and
     * cards decide which items to show from its state.
     */
    private ForumModule module;
    /**
     * Kept so that onQueryTextSubmit can collapse the search box after it sends a query.
     */
    protected MenuItem searchItem;
	private SearchView searchView;
    /**
     * Holds the most recent load; the refresh handler reads its status so that a second load does
     * not start while one is running.
     */
    private CardLoadTask loadTask;
	/**
	 * Read from the ARG_MODULE_ID argument and passed as ARG_MODULE_ID to every activity this
	 * fragment starts.
	 */
	protected long moduleId;
	/**
	 * Found and hidden in onActivityCreated; CardLoadTask gives it a new account card after each
	 * load.
	 */
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this call onCreateOptionsMenu is never invoked, and the search and refresh items
		// do not appear.
		setHasOptionsMenu(true);

		// Must be set here, before onCreateView, which reads the theme config through it. The cast
		// throws ClassCastException if the application object is not an ApplicationContext.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = null;

		// Only the exact string "DARK" picks the dark layout; "dark" or any other value gives the
		// light one. A null PrimaryBgColor would throw NullPointerException here.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			// The root is null, so the view is not attached here; the fragment manager attaches
			// the view this method returns.
			view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
			view = inflater.inflate(R.layout.forum_account_light, null);
        }

		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent. If the fragment has no arguments at
		// all, getArguments() returns null and this line throws.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = appContext.forumStore.getModule(moduleId);

		// Looked up through the activity's view hierarchy, which works because the fragment's view
		// is already attached by onActivityCreated.
		accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load has finished and set their content, so an
        // empty card is never shown.
        accountCardView.setVisibility(View.GONE);
        forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCardView.setVisibility(View.GONE);

        // The first load starts here because it needs module and both card views, and those are
        // only ready at this point.
        loadTask = new CardLoadTask();
        loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when guests may search or the user is signed in, and only while
            // the host is MainActivity; in every other case the item is hidden.
            if ((module.isGuestSearchEnabled() || module.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);

                // The action view is cast to the support SearchView, so the menu resource must
                // declare that class for this item.
                searchView = (SearchView) searchItem.getActionView();
				try {
                    searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// If the search service is null, no searchable info is set, but submitted
					// queries still reach this fragment through the listener set below.
					final SearchManager manager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != manager) {
						final SearchableInfo info = manager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
					}
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
					} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}

                // White icons on a dark action bar, black icons otherwise
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					// Which icon set is used depends on what ColorUtils.getContrastColor returns
					// for the configured action bar colour.
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}

            } else {
                searchItem.setVisible(false);
            }

			} catch (final Exception ex) {
			// Also reached when Color.parseColor rejects ActionBarBgColor with
			// IllegalArgumentException. In that case the icons keep the ones from the menu
			// resource.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		// Only refresh is handled here; every other item goes straight to the superclass.
		switch (item.getItemId()) {
			case R.id.menu_refresh:
                // Only reload once the previous load has finished
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    loadTask = new CardLoadTask();
                    loadTask.execute();
				}
				break;
		}
		// Even for refresh, the value returned is the superclass result, so the event is not
		// marked as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads. Unlike refresh, this path does not check whether a load
		// is still running before it starts a new one.
		if (requestCode == 111) {
            loadTask = new CardLoadTask();
            loadTask.execute();
		}
	}

	@Override
	public final boolean onClose()
	{
		// Returning false leaves the SearchView's own close behaviour in place.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(final String query)
	{
		// The query and module id go to ForumSearchActivity as extras, and that activity runs the
		// search.
		final Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapses the search box back to its icon once the query has been sent.
        searchItem.collapseActionView();
		// Returning true tells the SearchView the submit was handled, so it does not run its own
		// search intent.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(final String query)
	{
		// Returning false leaves text changes to the SearchView; nothing is filtered as the user
		// types.
		return false;
	}

	/**
	 * Fills only what is missing. Config is loaded when module.config is null. When module.user is
	 * null, the module logs in, and accountStore's saved username and password are copied first
	 * only if forumStore has no credentials. On a first load with neither set, this runs config
	 * load, credential copy and login. On a later refresh with both set, it returns true with no
	 * store calls. Any exception is logged and gives false.
	 */
	private Boolean loadAccount(final long moduleId)
	{
		try {
            if (module.config == null) {
                appContext.forumStore.loadForumConfig(moduleId);
			}
            if (module.user == null) {
                if (!appContext.forumStore.hasCredentials()) {
                    String username = appContext.accountStore.getUsername(module);
                    String password = appContext.accountStore.getPassword(module);
                    appContext.forumStore.setCredentials(username, password);
				}
                appContext.forumStore.login(moduleId);
			}
			return true;
			} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}
		return false;
	}

	/**
	 * Used for sign-out: doInBackground calls forumStore.logout for this module, then sets
	 * forumStore's username and password fields to null so it no longer holds the old credentials.
	 */
	private class SignOutTask extends BaseAsyncTask {
		boolean loggedOut;

		@Override
		protected final void onPostExecute(final Object result)
		{
			try {
				if (!isAdded()) {
					return;
				}
				} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground()
		{
			loggedOut = appContext.forumStore.logout(moduleId);
			appContext.forumStore.username = null;
			appContext.forumStore.password = null;
			return null;
		}

		@Override
		protected final void onCancelled()
		{
		}

        @Override
        protected final void onPreExecute()
        {
        }
    }

	/**
	 * onPreExecute shows the progress bar, doInBackground runs loadAccount, and onPostExecute
	 * builds fresh cards and fades the progress bar out.
	 */
	private final class CardLoadTask extends BaseAsyncTask
	{
        @Override
		protected final void onPostExecute(final Object result)
		{
            // By the time a load finishes, the fragment may have been detached; without this
            // check, getActivity() could be null below.
            if (!isAdded()) {
				return;
			}
            // The search item follows the config and sign-in state that this load brought.
            getActivity().invalidateOptionsMenu();

            // A new card is built on each load, and its overridden methods read module, which
            // loadAccount has just updated.
            final ForumAccountCard accountCard = new ForumAccountCard(appContext);
			accountCard.w();
            // The first load sets the card directly. Later loads find a card already set and pass
            // the new card to the card view's a method.
            if (accountCardView.getCard() == null) {
                accountCardView.setCard(accountCard);
            } else {
                accountCardView.a(accountCard);
			}
            // Shown only now. Together with the hiding in onActivityCreated, the card appears only
            // once it has content.
            accountCardView.setVisibility(View.VISIBLE);

            final ForumBrowseCard browseCard = new ForumBrowseCard(appContext);
			browseCard.w();
            if (forumCardView.getCard() == null) {
                forumCardView.setCard(browseCard);
            } else {
                forumCardView.a(browseCard);
			}
            forumCardView.setVisibility(View.VISIBLE);

			try {
                // Once the view is destroyed, getView() is null and the progress bar is left as it
                // is.
                if ((getView() != null)) {

                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The fade alone does not change the bar's visibility; the listener sets it to
                    // GONE when the animation ends.
                    animation.setAnimationListener(new ProgressHideListener(progressBar));
                    progressBar.startAnimation(animation);
				}
				} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground()
		{
			return loadAccount(moduleId);
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPreExecute()
		{
			// Before the view exists, getView() is null; the resulting exception is logged and the
			// load goes on without a visible progress bar.
			try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public final class ForumAccountCard extends a_2
    {
        /**
         * Replaced with a new list each time c() runs.
         */
        private List<c_2> items;

        public ForumAccountCard(final Context context)
        {
            super(context);
        }

        @Override
        protected final i a()
        {
            // A signed-in user with a non-empty username gets their name and avatar URL. Otherwise
            // the title is the generic account string and avatarUrl stays null, which makes the
            // header show the theme's default avatar.
            final ForumAccountHeader mainHeader = new ForumAccountHeader(v);
            if (module.isSignedIn() && !TextUtils.isEmpty(module.user.userName)) {
                mainHeader.A = module.user.userName;
                mainHeader.avatarUrl = module.user.avatarUrl;
            } else {
                mainHeader.A = getString(R.string.account);
            }

            return mainHeader;
        }


        @Override
        protected final void b()
        {
            a(false);
        }

        @Override
        protected final List<c_2> c()
        {
            // The order is sign in, sign up, messages, conversations, profile, sign out. Signed
            // out, the list always has sign in. Signed in, it always has profile and sign out. So
            // the list is never empty.
            items = new ArrayList<c_2>();

            if (!module.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Sign up needs both signed out and registrationEnabled equal to exactly "1". A null
            // config, a null flag, "0" or "true" all hide it.
            boolean isShowSignUp = !module.isSignedIn();

            if (!module.isSignedIn()) {
                boolean isRegistrationEnabled = false;
                if (module.config != null) {
                    if (module.config.registrationEnabled != null) {
                        if (module.config.registrationEnabled.equals("1")) {
                            isRegistrationEnabled = true;
                        }
                    }
                }
                isShowSignUp = isShowSignUp && isRegistrationEnabled;
            }

            if (isShowSignUp) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.sign_up);
                item.action = "SIGNUP";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            // Messages and conversations depend on separate module flags, and both use the same
            // icon.
            if (module.isSignedIn() && module.isMessageEnabled()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn() && module.isConversationEnabled()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (module.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

			if (module.isSignedIn()) {
                ForumAccountItem item = new ForumAccountItem(this);
                item.title = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View a(c_2 cardBase, View convertView)
        {
            // All three views must exist in convertView; a missing id gives null and a
            // NullPointerException on the setters below.
            final TextView title = (TextView) convertView.findViewById(R.id.row_label);
            final TextView summary = (TextView) convertView.findViewById(R.id.row_value);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            final ForumAccountItem item = (ForumAccountItem) cardBase;
            title.setText(item.title);
            // No account item sets subtitle, so it is null here, and TextView shows null text as
            // empty.
            summary.setText(item.subtitle);
            imageView.setImageResource(item.iconRes);

			// The same tint goes on every row icon: alpha 200 of 255 over the given RGB.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

        @Override
        public final int d()
        {
            // Returns the row layout that matches the theme, using the same "DARK" test as
            // onCreateView.
            return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
		}

        public final class ForumAccountHeader extends i
        {
            /**
             * Set in ForumAccountCard.a only for a signed-in user; null or empty selects the
             * bundled default avatar.
             */
            public String avatarUrl;

            public ForumAccountHeader(Context context)
			{
                super(context, R.layout.forum_account_cardwithlist_header_main);
			}

            @Override
            public final void a(final View view)
			{
				if (view != null) {

					final SimpleDraweeView thumbImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (thumbImageView != null) {
                        try {
                            // Without a URL, the drawable matching the theme is loaded from
                            // resources; otherwise the URL is parsed and loaded through Fresco.
                            // Passing the old controller lets Fresco reuse it rather than build a
                            // fresh one.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	                                thumbImageView.setController(Fresco.newDraweeControllerBuilder()
			                                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false)
			                                .setOldController(thumbImageView.getController()).build());
                                } else {
	                                thumbImageView.setController(Fresco.newDraweeControllerBuilder()
			                                .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false)
			                                .setOldController(thumbImageView.getController()).build());
                                }
                            } else {
	                            thumbImageView.setController(Fresco.newDraweeControllerBuilder()
			                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
			                            .setOldController(thumbImageView.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
						}
					}

					final TextView txtHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtHeaderTitle != null) {
						// A was set to either the username or the account string in
						// ForumAccountCard.a.
						txtHeaderTitle.setText(A);

						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							txtHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
							txtHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

        public final class ForumAccountItem extends a_3
        {
            public String action;
			public int iconRes;
			public String subtitle;
            public String title;

            public ForumAccountItem(final b_2 parent)
			{
				super(parent);

				// The handler dispatches on the tapped item's action string; every item built in
				// c() sets action, so equals is never called on null there.
				this.a(new d_2() {
					@Override
					public final void a(final c_2 card)
					{
                        ForumAccountItem item = (ForumAccountItem) card;
                        if (item.action.equals("MESSAGE")) {
                            final Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            final Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Checked again at tap time, because sign-in state can change after
                            // the list was built; the profile screen gets both username and user
                            // id.
                            if (module.isSignedIn()) {
                                final Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", module.user.userName);
                                intent.putExtra("ARG_USER_ID", module.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            final Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign in and sign up start from the host activity with request codes
                            // 3 and 7, so their results go to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Asks for confirmation first; the No button has no listener and only
                            // dismisses the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Local state is cleared before the network logout, so
                                            // anything built afterwards sees the user as signed
                                            // out, and the saved credentials for this module are
                                            // removed.
                                            module.user = null;
                                            appContext.accountStore.setUsername(module, null);
                                            appContext.accountStore.setPassword(module, null);

                                            // The cards on screen are not rebuilt here; only the
                                            // MainActivity navigation is refreshed.
                                            new SignOutTask().execute();

                                            if (getActivity() instanceof MainActivity) {
                                                ((MainActivity)getActivity()).refreshNavigation();
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();
						}
                    }
                });
			}
		}
	}

    /**
     * The header is always the forum string. The list holds people when allowed and always ends
     * with statistics, so it is never empty.
     */
    public final class ForumBrowseCard extends a_2 {
        private List<c_2> items;

        public ForumBrowseCard(final Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            final ForumBrowseHeader mainHeader = new ForumBrowseHeader(v);
            mainHeader.A = getString(R.string.forum);
            return mainHeader;
        }


        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            // The member list is shown to guests only when the forum allows it
            boolean allowMember = module.config != null && !module.isMemberListDisabled()
                    && ((module.config.guestMemberListEnabled != null && module.config.guestMemberListEnabled.equals("1"))
                    || module.isSignedIn());

            // For example, with config present, the member list not disabled and
            // guestMemberListEnabled "0", a guest sees no people item while a signed-in user does.
            // With config null, the item is hidden for everyone.
            if (allowMember) {
                ForumBrowseItem item = new ForumBrowseItem(this);
                item.title = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumBrowseItem item = new ForumBrowseItem(this);
            item.title = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View a(c_2 cardBase, View convertView) {
            final TextView title = (TextView) convertView.findViewById(R.id.row_label);
            final TextView summary = (TextView) convertView.findViewById(R.id.row_value);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            final ForumBrowseItem item = (ForumBrowseItem) cardBase;
            title.setText(item.title);
            summary.setText(item.subtitle);
            imageView.setImageResource(item.iconRes);

            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int d() {
            return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_account_cardwithlist_item_dark : R.layout.forum_account_cardwithlist_item_light;
        }

        public final class ForumBrowseHeader extends i {
            public String avatarUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(final View view) {
                if (view != null) {

                    final SimpleDraweeView thumbImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (thumbImageView != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // ForumBrowseCard.a does not set avatarUrl, so the icon view is hidden
                            // unless something else sets it.
                            thumbImageView.setVisibility(View.GONE);
                        } else {
                            try {
                                thumbImageView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(thumbImageView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    final TextView txtHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (txtHeaderTitle != null) {
                        txtHeaderTitle.setText(A);

                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            txtHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txtHeaderTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class ForumBrowseItem extends a_3 {
            public String action;
            public int iconRes;
            public String subtitle;
            public String title;

            public ForumBrowseItem(final b_2 parent) {
                super(parent);

                this.a(new d_2() {
                    @Override
                    public final void a(final c_2 card) {
                        ForumBrowseItem item = (ForumBrowseItem) card;
                        // Only STATISTICS and PEOPLE start activities; any other action does
                        // nothing when tapped.
                        if (item.action.equals("STATISTICS")) {
                            final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

	/**
	 * Hides the progress bar once its fade-out animation ends; the start and repeat callbacks do
	 * nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public ProgressHideListener(final ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(final Animation animation)
		{
			// Without this, the bar would come back fully visible after the fade, because a view
			// animation does not change visibility.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(final Animation animation)
		{
		}

		@Override
		public final void onAnimationStart(final Animation animation)
		{
		}
	}
}
