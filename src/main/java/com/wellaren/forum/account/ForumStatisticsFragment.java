/*
 * Shows a forum module's statistics in a card. When the activity is created, a background task
 * asks the application's forum store for the statistics, first loading the module's forum config
 * if it is absent. It then builds one labelled row per non-null count and puts them in the card
 * view, or shows the empty text when there is nothing to show. The same task is restarted by the
 * refresh menu item, but only when no task exists or the last one has finished, and also on an
 * activity result with request code 111. The configured primary background colour picks the dark
 * or light layouts and title colours.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.data.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.StatisticRow;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumStore.RestfulApiResult;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.mobile.gamer.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set in onCreate; every later callback reads the config and the forum store through it, so
	 * onCreate must run before onCreateView.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;
	private ForumModule forumModule;
	private LoadStatisticsTask loadTask;
	private CardViewNative statisticsCardView;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Only the exact string "DARK" picks the dark layout; any other value gets the light one.
		if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
		else
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when ARG_MODULE_ID is missing, so that id is then passed to the
		// store.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.forumModule = this.appContext.forumStore.getModule(this.moduleId);

		// Both views are looked up on the activity rather than the fragment root, which works here
		// because onActivityCreated runs after onCreateView has supplied the layout. They stay
		// hidden until the first load finishes.
		this.statisticsCardView = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
		this.statisticsCardView.setVisibility(View.GONE);

		this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
		this.emptyView.setVisibility(View.GONE);

		// The task is kept in a field so the refresh handler can check its status.
		this.loadTask = new LoadStatisticsTask();
		this.loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// parseColor throws on an unparseable colour string; the catch then logs it and leaves
			// the icon from the menu resource.
			int abBgColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			int color = ColorUtils.getContrastColor(abBgColor);
			// A white contrast colour gets the white icon, and any other value gets the black one.
			if (color == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A refresh tap is ignored while the current task has not reached FINISHED.
			if (this.loadTask == null || this.loadTask.status == BaseAsyncTask.Status.FINISHED) {
				this.loadTask = new LoadStatisticsTask();
				this.loadTask.execute();
			}
			break;
		}
		// The refresh case also returns the superclass result instead of returning true itself.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with request code 111 reloads, whatever the result code and whether or not a
		// load is already running.
		if (requestCode == 111) {
			this.loadTask = new LoadStatisticsTask();
			this.loadTask.execute();
		}
	}

	/**
	 * Reads and writes the fragment's fields directly, so every callback depends on the state set
	 * in onActivityCreated.
	 */
	private final class LoadStatisticsTask extends BaseAsyncTask {
		@Override
		protected final void onPreExecute() {
			// getView() can be null or lack the progress view; the exception is logged and the
			// load still runs.
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			RestfulApiResult<ForumStatistics> showResult = (RestfulApiResult<ForumStatistics>) result;

			// A task that finishes after the fragment is detached stops here, before getString or
			// any view is touched.
			if (!isAdded()) {
				return;
			}

			// Failure covers a null result (loadStatistics caught an exception), success being
			// false, or missing data.
			if (showResult != null && showResult.success && showResult.data != null) {

				// Uses the default locale's pattern, so in an English locale 12345 becomes
				// "12,345".
				DecimalFormat formatter = new DecimalFormat();							
				
				// Row order is threads, posts, members, active members, online, guests. Null
				// counts are skipped, so a result holding only totalPosts = 5 gives a single row.
				List<StatisticRow> rows = new ArrayList<StatisticRow>();
				
				if (showResult.data.totalThreads != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(showResult.data.totalThreads);
					rows.add(row);
				}
				if (showResult.data.totalPosts != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(showResult.data.totalPosts);
					rows.add(row);
				}
				if (showResult.data.totalMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(showResult.data.totalMembers);
					rows.add(row);
				}
				if (showResult.data.activeMembers != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.active_members);
					row.value = formatter.format(showResult.data.activeMembers);
					rows.add(row);
				}
				if (showResult.data.totalOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(showResult.data.totalOnline);
					rows.add(row);
				}
				if (showResult.data.guestOnline != null) {
					StatisticRow row = new StatisticRow();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(showResult.data.guestOnline);
					rows.add(row);
				}

				// A successful result whose counts are all null still shows the empty view.
				if(rows.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.rows = rows;
					card.w();
					// The first result installs the card; on later loads the view already holds a
					// card, so the new one goes through a(card) instead of setCard.
					if (statisticsCardView.getCard() == null) {
						statisticsCardView.setCard(card);
					} else {
						statisticsCardView.a(card);
					}
					statisticsCardView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else{
					statisticsCardView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
			} else {
				statisticsCardView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);		
				// A toast appears only for a non-empty message; a null result shows just the empty
				// view.
				if (showResult != null  && showResult.message != null && showResult.message.length() > 0) {
					Toast.makeText(getActivity(), showResult.message, Toast.LENGTH_LONG).show();
				}
			}
			
			try {
				// The listener sets the bar to GONE when the fade ends; without it, the bar would
				// stay on screen.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					  Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast); 
					  fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar)); 
					  progressBar.startAnimation(fadeOutAnimation);				
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Runs on the background thread. Any exception is logged and null is returned, which
		 * onPostExecute treats as failure.
		 */
		private RestfulApiResult<ForumStatistics> loadStatistics() {
			RestfulApiResult<ForumStatistics> result = null;
			try {
				// The forum configuration has to be loaded before the statistics can be requested
				if (forumModule.config == null) {
					appContext.forumStore.loadForumConfig(moduleId);
				}
				result = appContext.forumStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return result;
		}

	}
	
	/**
	 * rows must be assigned before c() builds the list items from it.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		List<StatisticRow> rows;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;
		
		public StatisticsCard(Context context) {
			super(context);
		}
		
	    @Override
	    protected it.gmariotti.cardslib.library.a.i a() {
	        // The header is built with v and takes its title from the statistics string resource.
	        StatisticsHeader header = new StatisticsHeader(v);
	        header.A = getString(R.string.statistics);
	        return header;
	    }
	    
	    @Override
	    protected void b() {
	    	a(false);
	    }
	    
	    @Override
	    protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
	        items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
	        
	        // items is rebuilt on each call, and every row gets the same grey list icon.
	        for (int i = 0; i < rows.size(); i++) {
	        	StatisticsRow item = new StatisticsRow(this);
	        	
	        	StatisticRow row = rows.get(i);
	        	item.label = row.label;
	        	item.value = row.value;			
	        	item.iconRes = R.drawable.ic_view_list_grey600_18dp;
	        	
	        	// Add the row
	        	items.add(item);
	        }
	        return items;
	    }
	    
		@Override
		public View a(c_2 card, View view) {	
			// Retrieve elements
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			// The cast relies on every item being a StatisticsRow, as c() creates them.
			StatisticsRow statisticsRow = (StatisticsRow)card;
			label.setText(statisticsRow.label);
			// A value longer than 20 characters, for example one of 25, shows its first 19
			// characters followed by "...".
			if(statisticsRow.value.length() > 20) {
				value.setText(statisticsRow.value.substring(0, 19) + "...");
			}else{
				value.setText(statisticsRow.value);
			}
			iconView.setImageResource(statisticsRow.iconRes);
			// A fixed tint at alpha 200 of 255 is applied whatever the theme.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return view;
		}
	    
	    @Override
	    public int d() {
	        // Uses the same "DARK" test as onCreateView, so the item layouts match the fragment's
	        // theme.
	        return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark : R.layout.forum_statistics_cardwithlist_item_light;
	    }
	    
	    public final class StatisticsHeader extends it.gmariotti.cardslib.library.a.i {

	        public String imageUrl;

	        public StatisticsHeader(Context context) {
	            super(context, R.layout.forum_statistics_cardwithlist_header_info);
	        }
	        
	        @Override
	        public void a(View view) {
	            if (view == null) return;

	            SimpleDraweeView img = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
	            if (img != null) {
	            	// A null or empty imageUrl hides the icon. Otherwise Fresco loads it, reusing
	            	// the old controller and without auto-playing animations.
	            	if(!TextUtils.isEmpty(imageUrl)) {	            		
	            		try {
							img.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(img.getController()).build());
						} catch (Exception ex) {
							// A malformed URL or builder failure is logged, and the header still
							// gets its title below.
							ErrorLogger.log(ex);
						}
	            		
	            	} else {
	            		img.setVisibility(View.GONE);
	            	}
	            }

	            TextView title = (TextView) view.findViewById(R.id.card_header_title);
	            if (title != null) {
	                // A is the title that StatisticsCard.a() set from the statistics string.
	                title.setText(A);
	                
            		// Uses the same "DARK" check as the layouts, so the title colour follows the
            		// configured theme.
            		if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            			title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            		} else {
            			title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            		}
	            }
	        }
	    }
	    
	    public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

	        public int iconRes;	      
	    	public String label;
	    	public String value;
	    	
	        public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
	            super(parentCard);
	            // The listener shows the row's full value in a long toast, so text that a(c_2,
	            // View) truncated can still be read.
	            a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public void a(c_2 card) {
						StatisticsRow row = (StatisticsRow) card;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
	        }
	    }
	}
	
	/**
	 * Holds the progress bar passed in by onPostExecute and hides it only at the end of the fade;
	 * start and repeat do nothing.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
