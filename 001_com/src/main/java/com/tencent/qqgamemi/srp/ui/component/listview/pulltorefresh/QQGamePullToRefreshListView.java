/*
 * A pull-to-refresh list view with fixed arrow and spinner icons, a "last refreshed" time label,
 * an empty-state view, and a footer that drives paged loading. The view checks a footer state
 * machine before it changes state. Starting a pull refresh puts the footer into its refreshing
 * state. finishRefreshAndLoading then completes the refresh, updates the empty view's message and
 * icon, and moves the footer to load-more or no-more. When scrolling stops with the footer as the
 * last visible child, or when the footer is tapped, the listener's onLoadMore is asked first and
 * the footer shows loading until finishLoadMore.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.component.utils.PlatformUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

import java.util.Calendar;

/**
 * Every constructor runs initView after the base constructor, so all three ways of creating the
 * view end up with the same icons, labels and footer.
 */
public class QQGamePullToRefreshListView extends PullToRefreshListView {
	/**
	 * Holds one Calendar per thread. formatLastUpdateTime overwrites the instance's time twice per
	 * call, so sharing one instance across threads would mix the two readings.
	 */
	private ThreadLocal<Calendar> calendarHolder = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return createCalendar();
		}

		protected Calendar createCalendar() {
			return Calendar.getInstance();
		}
	};

	private QQGameEmptyView emptyView;
	private boolean emptyEnabled = true;
	/**
	 * Pushed to the empty view only by updateEmptyIcon, and only while the empty view is visible.
	 */
	private int iconResId = R.drawable.load_notfound_icon;
	/**
	 * Read once in initView. While false, the label strings stay null and setLastUpdateText does
	 * nothing.
	 */
	private boolean showTimeLabel;
	private String lastRefreshLabel;
	/**
	 * Zero means no refresh has stamped a time yet. Reset and configuration change only re-apply
	 * the label when this is non-zero.
	 */
	private long lastUpdateTime;
	private String yearText;
	private String monthText;
	private String dayText;
	private String todayText;
	private String defaultEmptyMessage;
	/**
	 * ARGB with alpha 0, so the empty view's background starts fully transparent.
	 */
	private int emptyBackgroundColor = 0x00ffffff;

	/**
	 * Stays false until setLoadMoreEnabled(true) or a non-null listener is set. Every footer-state
	 * method returns early while it is false.
	 */
	private boolean loadMoreEnabled = false;
	private LoadMoreFooter loadMoreFooter;
	private LoadMoreListener loadMoreListener;
	/**
	 * Makes setHasMoreInitially take effect only once per instance.
	 */
	private boolean hasMoreInitialized = false;
	/**
	 * Records what triggered the load in progress. finishLoadMore shows a toast only for MANUAL,
	 * then clears it.
	 */
	private EventSource lastEventSource = null;

	public QQGamePullToRefreshListView(Context context) {
		super(context);
		initView();
	}

	public QQGamePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public QQGamePullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		initView();
	}


	@SuppressLint("NewApi")
	private void initView() {
		// setOverScrollMode exists only from API level 9, so older platforms skip it.
		if (PlatformUtil.getSdkVersion() >= 9) {
			getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		setPullAnimationEnabled(false);
		setShowIndicator(false);
		setShowViewWhileRefreshing(true);
		setShowViewWhilePull(true);

		Drawable drawUpAndDown = this.getResources().getDrawable(
				R.drawable.chatplug_icon_refresh_down);
		Drawable drawDownAndUp = this.getResources().getDrawable(
				R.drawable.chatplug_icon_refresh_up);
		Drawable drawLoading = this.getResources().getDrawable(
				R.drawable.chatplug_icon_loading);
		// Pull-down shows the down icon while pulling and the up icon at release. Pull-up swaps
		// them, so in both directions the arrow flips when the release threshold is crossed.
		setPullDrawable(drawUpAndDown, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		setReleaseDrawable(drawDownAndUp, PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		setPullDrawable(drawDownAndUp, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		setReleaseDrawable(drawUpAndDown, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		setRefreshingDrawable(drawLoading, PullToRefreshBase.Mode.BOTH);

		float textMainSize = getResources().getInteger(
				R.integer.chatplug_main_text_size);
		ColorStateList textMainColor = getResources().getColorStateList(
				R.color.chatplug_pull_to_refresh_text_sub);
		setLabelTextSize(textMainSize, TextType.MAIN);
		setLabelTextColor(textMainColor, TextType.MAIN);

		float textSubSize = getResources().getInteger(
				R.integer.chatplug_sub_text_size);
		ColorStateList textSubColor = getResources().getColorStateList(
				R.color.chatplug_pull_to_refresh_color_hint_text);
		setLabelTextSize(textSubSize, TextType.SUB);
		setLabelTextColor(textSubColor, TextType.SUB);


		// Read after setShowViewWhilePull, so the time label follows the pull-view setting.
		showTimeLabel = getShowViewWhilePull();
		initTimeLabels();

		// init load more with divider
		loadMoreFooter = new LoadMoreFooter(getContext());
		// The footer is added to the inner ListView. onScrollStateChanged detects the end of the
		// list by comparing a child to this exact instance.
		getRefreshableView().addFooterView(loadMoreFooter);

		// Stored only. setupEmptyView copies it into the empty view when the view is first
		// attached to a window.
		setDefaultEmptyMessage(getResources().getString(
				R.string.chatplug_pull_to_refresh_no_content));
	}

	private void showToast(String msg) {
		// Null or empty messages show no toast, so finishing a load without a message stays
		// silent.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getContext().getApplicationContext(), msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Also called on configuration change, so the strings are re-read for the new configuration,
	 * for example a new locale.
	 */
	private void initTimeLabels() {
		if (showTimeLabel) {
			lastRefreshLabel = getResources().getString(
					R.string.chatplug_pull_to_refresh_last_refresh_time);
			yearText = getResources().getString(
					R.string.chatplug_pull_to_refresh_year);
			monthText = getResources().getString(
					R.string.chatplug_pull_to_refresh_month);
			dayText = getResources().getString(
					R.string.chatplug_pull_to_refresh_day);
			todayText = getResources().getString(
					R.string.chatplug_pull_to_refresh_today);
		}
	}

	/**
	 * A time of 0 means now. onRefreshingChanged(true) passes 0 to stamp the moment a refresh
	 * begins.
	 */
	private void setLastUpdateText(long time) {
		if (!showTimeLabel)
			return;
		if (time == 0)
			time = System.currentTimeMillis();
		lastUpdateTime = time;
		setLastUpdatedLabel(lastRefreshLabel + formatLastUpdateTime(time));
	}

	/**
	 * Compares only the year, month and day fields of now and of the given time. A time from today
	 * gives the today text plus e.g. "9:05", since %02d pads the minute. A different day in the
	 * same year adds month and day with their unit texts. A different year adds the year as well.
	 * Calendar.MONTH counts from 0, hence the +1.
	 */
	private String formatLastUpdateTime(long time) {
		Calendar calendar = calendarHolder.get();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int currentYear = calendar.get(Calendar.YEAR) - 0;
		int currentMonth = calendar.get(Calendar.MONTH) + 1 - 0;
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR) - 0;
		int month = calendar.get(Calendar.MONTH) + 1 - 0;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		if (currentYear == year) {
			if (currentMonth == month && currentDay == day) {
				return String.format("%s %d:%02d", todayText, hour, minute);
			} else {
				return String.format("%d%s%d%s %d:%02d", month, monthText,
						day, dayText, hour, minute);
			}
		} else {
			return String.format("%d%s%d%s%d%s %d:%02d", year, yearText,
					month, monthText, day, dayText, hour, minute);
		}
	}

	@Override
	protected void onRefreshReset() {
		super.onRefreshReset();
		if (lastUpdateTime != 0)
			setLastUpdateText(lastUpdateTime);
	}

	@Override
	protected void onRefreshStarted() {
		super.onRefreshStarted();

		setLoadMoreRefreshing();
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		super.onRefreshingChanged(refreshing);
		if (refreshing)
			setLastUpdateText(0);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initTimeLabels();
		if (lastUpdateTime != 0)
			setLastUpdateText(lastUpdateTime);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (emptyView == null) {
			emptyView = QQGameEmptyView.wrapView(this);
			setupEmptyView();
		}
	}

	/**
	 * Disabling hides the empty view and detaches it. Before the first attach only the flag
	 * changes, and setupEmptyView reads it later.
	 */
	public void setEmptyEnabled(boolean enabled) {
		this.emptyEnabled = enabled;
		if (emptyView != null) {
			if (enabled) {
				setEmptyView(emptyView);
			} else {
				emptyView.setVisibility(View.GONE);
				setEmptyView(null);
			}
		}
	}

	public void setEmptyVisiable(boolean is) {
		if (emptyView != null) {
			emptyView.setVisibility(is ? View.VISIBLE : View.GONE);
		}
	}

	public void setEmptyBackgroundColor(int backgroundColor) {
		this.emptyBackgroundColor = backgroundColor;
		if (emptyView != null)
			emptyView.setBackgroundColor(backgroundColor);
	}

	/**
	 * Skipped while the empty view is hidden. A new icon from setIconDrawable shows only at a
	 * later finish while the empty view is visible.
	 */
	private void updateEmptyIcon() {
		if (emptyView == null || emptyView.getVisibility() != View.VISIBLE)
			return;
		emptyView.setIcon(iconResId);
	}

	public void setIconDrawable(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setDefaultEmptyMessage(String defaultEmptyMessage) {
		this.defaultEmptyMessage = defaultEmptyMessage;
	}

	/**
	 * A null or empty message falls back to the default text. Example: finishRefresh(true, null)
	 * shows defaultEmptyMessage.
	 */
	private void setRefreshedMessage(String text) {
		if (emptyView == null || emptyView.getVisibility() != View.VISIBLE)
			return;
		if (text == null || text.length() == 0) {
			text = defaultEmptyMessage;
		}
		emptyView.setMessage(text);
	}

	@Override
	public void setRefreshComplete(boolean complete) {
		finishRefresh(complete, null);
	}

	public void finishRefresh(boolean complete, String message) {
		finishRefreshAndLoading(complete, true, message);
	}

	public void finishRefreshAndLoading(boolean complete, boolean hasMore,
			String message) {
		// Completes the base refresh first, then updates the empty view, then moves the footer out
		// of its refreshing state.
		super.setRefreshComplete(complete);

		setRefreshedMessage(message);
		updateEmptyIcon();

		setLoadingComplete(hasMore);
	}

	private void setupEmptyView() {
		if (emptyView != null) {
			emptyView.setAutoSwitch(false);
			emptyView.setBackgroundColor(emptyBackgroundColor);
			emptyView.setMessage(defaultEmptyMessage);
			if (emptyEnabled) {
				setEmptyView(emptyView);
			}
		}
	}

	/**
	 * If onLoadMore returns false, the load is cancelled and the footer keeps its state. onPreLoad
	 * runs inside finishLoadMore, just before the footer leaves loading.
	 */
	public interface LoadMoreListener {
		void onPreLoad(QQGamePullToRefreshListView self);

		boolean onLoadMore(QQGamePullToRefreshListView self, EventSource source);
	}

	public enum EventSource {
		AUTO, MANUAL
	}

	/**
	 * A null listener does not disable loading more. With no listener, setLoadMore goes ahead as
	 * if approved.
	 */
	public void setOnLoadMoreListener(
			QQGamePullToRefreshListView.LoadMoreListener listener) {
		this.loadMoreListener = listener;
		if (listener != null) {
			setLoadMoreEnabled(true);
		}
	}

	/**
	 * Setting the current value again does nothing. Otherwise the footer state is forced directly,
	 * which the state machine may refuse.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		if (loadMoreEnabled == enabled) {
			return;
		}
		loadMoreEnabled = enabled;
		if (loadMoreEnabled) {
			loadMoreFooter.setState(LoadMoreFooter.STATE_LOAD_MORE);
		} else {
			loadMoreFooter.setState(LoadMoreFooter.STATE_HIDDEN);
		}
	}

	/**
	 * Passes through HIDDEN first, because HIDDEN may switch to any state. Example: NO_MORE may
	 * not go straight to LOAD_MORE, but NO_MORE, then HIDDEN, then LOAD_MORE succeeds. The handler
	 * processes both messages in order, so the second one is the state that stays on screen.
	 */
	public void setHasMoreInitially(boolean hasMore) {
		if (!loadMoreEnabled || hasMoreInitialized) {
			return;
		}
		loadMoreFooter.setState(LoadMoreFooter.STATE_HIDDEN);
		loadMoreFooter
				.setState(hasMore ? LoadMoreFooter.STATE_LOAD_MORE
						: LoadMoreFooter.STATE_NO_MORE);
		hasMoreInitialized = true;
	}

	/**
	 * Same two-step switch as setHasMoreInitially, but it can be repeated.
	 */
	public void setHasMore(boolean hasMore) {
		if (!loadMoreEnabled) {
			return;
		}
		loadMoreFooter.setState(LoadMoreFooter.STATE_HIDDEN);
		loadMoreFooter
				.setState(hasMore ? LoadMoreFooter.STATE_LOAD_MORE
						: LoadMoreFooter.STATE_NO_MORE);
	}

	/**
	 * Changes only the layout's visibility, not the footer state. The next state message sets
	 * visibility again.
	 */
	public void setHasMoreVisible(boolean is) {
		if (!loadMoreEnabled)
			return;
		loadMoreFooter.setFooterVisible(is);
	}

	@Override
	protected void onScrollStateChanged(AbsListView listView, int scrollState) {
		if (!loadMoreEnabled) {
			return;
		}
		ListView refreshable = getRefreshableView();
		if (refreshable == null) {
			return;
		}
		View moreView = null;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// the last visible child with a height is the footer: list was scrolled to the end
			int count = refreshable.getChildCount() - 1;
			for (int i = count; i >= 0; i--) {
				View v = refreshable.getChildAt(i);
				if (v != null && v.getVisibility() == View.VISIBLE
						&& v.getHeight() > 0) {
					moreView = v;
					break;
				}
			}
			if (moreView == loadMoreFooter) {
				setLoadMore(EventSource.AUTO);
			}
			break;
		}

	}

	private void setLoadMore(EventSource source) {
		// Switching to loading is allowed only from hidden or load-more. A footer showing no-more,
		// refreshing or already loading ignores taps and scrolls, so no second load can start
		// while one is running.
		if (!loadMoreEnabled || !loadMoreFooter.canSwitchTo(LoadMoreFooter.STATE_LOADING_MORE)) {
			return;
		}
		boolean loadMore = true;
		LoadMoreListener listener = this.loadMoreListener;
		if (listener != null) {
			loadMore = listener.onLoadMore(this, source);
		}
		if (!loadMore) {
			return;
		}

		// Recorded only once the load is accepted, so a rejected request never leaves a stale
		// source behind.
		lastEventSource = source;
		loadMoreFooter.setState(LoadMoreFooter.STATE_LOADING_MORE);
	}

	public void setLoadMoreComplete(boolean hasMore) {
		finishLoadMore(hasMore, null);
	}

	/**
	 * onPreLoad and the toast happen only if the footer may switch to the target state. Example: a
	 * second finishLoadMore(true, ...) finds the footer already at LOAD_MORE, a switch that is not
	 * allowed, so it returns without calling the listener.
	 */
	public void finishLoadMore(boolean hasMore, String message) {

		if (!loadMoreEnabled) {
			return;
		}

		int state = hasMore ? LoadMoreFooter.STATE_LOAD_MORE
				: LoadMoreFooter.STATE_NO_MORE;
		if (!loadMoreFooter.canSwitchTo(state)) {
			return;
		}
		LoadMoreListener listener = this.loadMoreListener;
		if (listener != null) {
			listener.onPreLoad(this);
		}

		loadMoreFooter.setState(state);
		if (EventSource.MANUAL == lastEventSource) {
			setLoadMoreMessage(message);
		}
		lastEventSource = null;
	}

	/**
	 * Allowed from hidden, load-more or no-more, but not from loading-more.
	 */
	private void setLoadMoreRefreshing() {
		if (!loadMoreEnabled || !loadMoreFooter.canSwitchTo(LoadMoreFooter.STATE_REFRESHING)) {
			return;
		}

		loadMoreFooter.setState(LoadMoreFooter.STATE_REFRESHING);
	}

	/**
	 * Like finishLoadMore but calls no listener and shows no toast. finishRefreshAndLoading uses
	 * it after a pull refresh.
	 */
	private void setLoadingComplete(boolean hasMore) {

		if (!loadMoreEnabled) {
			return;
		}

		int state = hasMore ? LoadMoreFooter.STATE_LOAD_MORE
				: LoadMoreFooter.STATE_NO_MORE;
		if (!loadMoreFooter.canSwitchTo(state)) {
			return;
		}

		loadMoreFooter.setState(state);
	}

	/**
	 * These setters only store the text. What is shown changes at the next state change that uses
	 * it.
	 */
	public void setLoadMoreTextLoad(String message) {
		loadMoreFooter.setLoadText(message);
	}
	
	/**
	 * Places the drawable resource left of the text. A value of 0 clears it and removes the gap;
	 * otherwise the gap is 5dp converted to pixels.
	 */
	public void setLoadMoreTextDrawable(int drawable){
		loadMoreFooter.setLoadDrawable(drawable);
	}

	public void setLoadMoreTextLoading(String message) {
		loadMoreFooter.setLoadingText(message);
	}

	public void setLoadMoreTextNoMore(String message) {
		loadMoreFooter.setNoMoreText(message);
	}

	private void setLoadMoreMessage(String message) {
		showToast(message);
	}
	
	/**
	 * loadMoreFooter is created in initView, so after construction this returns its inflated inner
	 * layout.
	 */
	public ViewGroup getLoadMoreLayout() {
		if(loadMoreFooter != null){
			return loadMoreFooter.loadMoreLayout;
		}else{
			return null;
		}
		
	}

	/**
	 * A wrapper around an inflated layout, driven by an integer state. setState updates the state
	 * field at once, but the views change later, when the main-looper handler runs the message.
	 */
	private class LoadMoreFooter extends FrameLayout {
		/**
		 * The starting state. isValidTransition allows any switch out of a negative state.
		 */
		public final static int STATE_NONE = -1;
		public final static int STATE_HIDDEN = 0;
		public final static int STATE_REFRESHING = 1;
		public final static int STATE_LOADING_MORE = 2;
		public final static int STATE_LOAD_MORE = 3;
		public final static int STATE_NO_MORE = 4;
		private Context context;

		/**
		 * 保存当前状态
		 */
		private int loadState = STATE_NONE;

		private TextView loadMoreText;
		private ProgressBar progressBar;
		private View divider;
		private LinearLayout loadMoreLayout;

		private String loadText;
		private String loadingText;
		private String noMoreText;
		/**
		 * Shown while a pull refresh is running, separate from loadingText used for page loads.
		 */
		private String loadingMessage;

		/**
		 * msg.what is the new state. Each case sets spinner visibility, text and layout
		 * visibility. HIDDEN only hides the layout and keeps the old text.
		 */
		private Handler stateHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STATE_HIDDEN: {
					loadMoreLayout.setVisibility(View.GONE);
					break;
				}
				case STATE_REFRESHING: {
					progressBar.setVisibility(View.VISIBLE);
					loadMoreText.setText(loadingMessage);
					loadMoreLayout.setVisibility(View.VISIBLE);
					break;
				}
				case STATE_LOADING_MORE: {
					progressBar.setVisibility(View.VISIBLE);
					loadMoreText.setText(loadingText);
					loadMoreLayout.setVisibility(View.VISIBLE);
					break;
				}
				case STATE_LOAD_MORE: {
					progressBar.setVisibility(View.GONE);
					loadMoreText.setText(loadText);
					loadMoreLayout.setVisibility(View.VISIBLE);
					break;
				}
				case STATE_NO_MORE: {
					progressBar.setVisibility(View.GONE);
					loadMoreText.setText(noMoreText);
					loadMoreLayout.setVisibility(View.VISIBLE);
					break;
				}

				}
			}
		};

		/**
		 * Strings are loaded before the views because initViews already applies HIDDEN. The click
		 * handler is set up last because it attaches to the inflated layout.
		 */
		public LoadMoreFooter(Context context) {
			super(context);
			this.context = context;
			loadStrings();
			initViews();
			setupClick();
		}
		
		public void setLoadText(String text) {
			loadText = text;
		}
		
		public void setLoadDrawable(int drawable){
			loadMoreText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			if(drawable == 0){
				loadMoreText.setCompoundDrawablePadding(0);
			}else{
				loadMoreText.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 5.0F));
			}
			
		}

		public void setLoadingText(String text) {
			loadingText = text;
		}

		public void setNoMoreText(String text) {
			noMoreText = text;
		}

		/**
		 * Returns whether the switch was applied. The calls in this file ignore the result.
		 */
		public boolean setState(int state) {
			return applyState(state);
		}

		public boolean canSwitchTo(int state) {
			return isValidTransition(loadState, state);
		}
		
		public void setFooterVisible(boolean is) {
			loadMoreLayout.setVisibility(is ? View.VISIBLE : View.GONE);
		}

		private void loadStrings() {
			loadText = getResources().getString(
					R.string.chatplug_pull_to_refresh_load_more);
			loadingText = getResources().getString(
					R.string.chatplug_pull_to_refresh_loading_more);
			noMoreText = getResources().getString(
					R.string.chatplug_pull_to_refresh_load_more_no_data);
			loadingMessage = getResources().getString(
					R.string.chatplug_pull_to_refresh_loading);
		}

		private void initViews() {
			// Inflated without a parent, so the width and height are given explicitly when the
			// layout is added below.
			loadMoreLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.chatplug_widget_comm_load_more, null);
			progressBar = (ProgressBar) loadMoreLayout
					.findViewById(R.id.progress);
			loadMoreText = (TextView) loadMoreLayout.findViewById(R.id.text);
			divider = loadMoreLayout.findViewById(R.id.divider);
			
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			addView(loadMoreLayout, params);

			// The first switch, from NONE to HIDDEN, so the footer starts out invisible.
			applyState(STATE_HIDDEN);
		}

		private void setupClick() {
			loadMoreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap starts a MANUAL load, so the message passed to finishLoadMore is
					// toasted.
					setLoadMore(EventSource.MANUAL);
				}
			});
		}

		/**
		 * A refused switch leaves both the state and the views unchanged.
		 */
		private boolean applyState(int state) {
			if (!isValidTransition(loadState, state)) {
				return false;
			}

			loadState = state;
			stateHandler.sendEmptyMessage(loadState);
			return true;
		}

		/**
		 * HIDDEN may switch to any state. REFRESHING and LOADING_MORE may only end, in HIDDEN,
		 * LOAD_MORE or NO_MORE. LOAD_MORE may go to HIDDEN, REFRESHING or LOADING_MORE. NO_MORE
		 * allows only HIDDEN or REFRESHING, so it blocks further loads until a refresh or
		 * setHasMore. Apart from HIDDEN, no state may switch to itself, and unknown states allow
		 * nothing.
		 */
		private boolean isValidTransition(int from, int to) {
			if (from < 0) {
				return true;
			}
			switch (from) {
			case STATE_HIDDEN:
				return true;

			case STATE_REFRESHING:
				return to == STATE_HIDDEN
						|| to == STATE_LOAD_MORE
						|| to == STATE_NO_MORE;

			case STATE_LOADING_MORE:
				return to == STATE_HIDDEN
						|| to == STATE_LOAD_MORE
						|| to == STATE_NO_MORE;

			case STATE_LOAD_MORE:
				return to == STATE_HIDDEN
						|| to == STATE_REFRESHING
						|| to == STATE_LOADING_MORE;

			case STATE_NO_MORE:
				return to == STATE_HIDDEN
						|| to == STATE_REFRESHING;

			default:
				return false;
			}
		}
	}
}
