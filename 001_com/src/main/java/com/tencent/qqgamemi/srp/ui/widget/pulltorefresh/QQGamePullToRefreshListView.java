/*
 * Extends the pull-to-refresh list with a "last updated" label on the pull header, an empty view
 * for when the adapter has no items, and an optional load-more footer. The footer is a LoadLayout
 * whose small state machine (hide, loading, loading more, pending, no more data) rejects
 * disallowed transitions and applies each accepted state on the main thread through a Handler.
 * Refresh callbacks from the base class move the footer into loading and back out again. When
 * scrolling settles with the footer as the last visible child, or when the footer is tapped, the
 * OnLoadMoreListener is asked to load more. Callers end each round with setRefreshComplete or
 * setLoadMoreComplete, which move the footer to pending or no more data.
 */
package com.tencent.qqgamemi.srp.ui.widget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.tencent.qqgamemi.srp.ui.component.QQGameEmptyView;
import com.tencent.qqgamemi.srp.util.DisplayUtil;

import java.util.Calendar;

/**
 * PullToRefresh mode list view
 * Support customed Empty View
 * Support customed LoadMode,should call @{code setOnLoadMoreListener(OnLoadMoreListener)} to turn it on
 * 
 * 
 */
public class QQGamePullToRefreshListView extends PullToRefreshListView {

	/**
	 * Tells the listener whether a load-more round came from the list settling with the footer in
	 * view (AUTO) or from a tap on the footer (MANUAL).
	 */
	public static enum EventSource {

		AUTO,

		MANUAL;

	}

	public static interface OnLoadMoreListener {

		/**
		 * Returning false leaves the footer state and the recorded source unchanged; returning
		 * true moves the footer to loading more.
		 */
		boolean onLoadMore(QQGamePullToRefreshListView listView, EventSource eventSource);

		/**
		 * Called from setLoadMoreComplete just before the footer moves to pending or no more data,
		 * and only when that move is allowed.
		 */
		void onLoadMoreComplete(QQGamePullToRefreshListView listView);

	}

	/**
	 * One Calendar per thread, so getDate can reset and reuse it without sharing mutable state
	 * across threads.
	 */
	private ThreadLocal<Calendar> mLocalCalendar = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};

	private boolean mUpdateDateEnabled;
	private String mYear;
	private String mMonth;
	private String mDay;
	private String mToday;
	private String mLastUpdateTextPrefix;
	/**
	 * Time of the last successful refresh in milliseconds; 0 means none yet, so the label is not
	 * redrawn on pull start or configuration change.
	 */
	private long mLastUpdateTime;

	/**
	 * The unit words come from resources, and minutes are always padded to two digits, e.g. hour 9
	 * and minute 5 give 9:05.
	 */
	private static final String DATE_FORMAT_TODAY = "%s %d:%02d";
	private static final String DATE_FORMAT = "%d%s%d%s %d:%02d";
	private static final String DATE_FORMAT_FULL = "%d%s%d%s%d%s %d:%02d";

	private QQGameEmptyView mEmptyView;
	private boolean mEmptyViewEnabled = true;
	private int mDefaultresID = R.drawable.load_notfound_icon;
	private String mDefaultMsg;
	private int mEmptyViewBackgroundColor = 0xffffff;

	private Toast mToast;

	/**
	 * mLoadEnabled gates every footer operation; mLoadInitialed makes setHasMoreInitially act only
	 * once.
	 */
	private boolean mLoadEnabled = false;
	private boolean mLoadInitialed = false;
	private OnLoadMoreListener mLoadMoreListener;
	private LoadLayout mLoadLayout;
	/**
	 * Source of the load-more round in progress, kept so setLoadMoreComplete shows its message
	 * only for taps; it is cleared when the round completes.
	 */
	private EventSource mLastLoadMoreSource = null;

	/**
	 * Footer that wraps the inflated load-more row and is added to the list as its footer view.
	 */
	private class LoadLayout extends FrameLayout {

		public static final int DRAWABLE_PADING = 5;

		public static final int HIDE = 0;

		public static final int LOADING = 1;

		public static final int LOADING_MORE = 2;

		public static final int LOAD_MORE_PENDING = 3;

		public static final int NO_MORE_DATA = 4;

		/**
		 * -1 means no state yet, and checkStateSwitch accepts any move from it; the constructor
		 * moves the footer to HIDE at once.
		 */
		private int mState = -1;

		private LinearLayout mLoadLayout;
		private TextView mTextView;
		private ProgressBar mProgressBar;

		private String mLoadMoreText;
		private String mLoadingMoreText;
		private String mNoMoreDataText;
		private String mLoadingText;

		private View mDivider;

		private Context mContext;

		/**
		 * Bound to the main looper, so state changes requested from any thread update the views on
		 * the UI thread. Texts are read when the message runs, so a text setter affects the next
		 * state shown.
		 */
		private Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE:
					mLoadLayout.setVisibility(View.GONE);
					break;
				case LOADING:
					mProgressBar.setVisibility(View.VISIBLE);
					mTextView.setText(mLoadingText);
					mLoadLayout.setVisibility(View.VISIBLE);
					break;
				case LOADING_MORE:
					mProgressBar.setVisibility(View.VISIBLE);
					mTextView.setText(mLoadingMoreText);
					mLoadLayout.setVisibility(View.VISIBLE);
					break;
				case LOAD_MORE_PENDING:
					mProgressBar.setVisibility(View.GONE);
					mTextView.setText(mLoadMoreText);
					mLoadLayout.setVisibility(View.VISIBLE);
					break;
				case NO_MORE_DATA:
					mProgressBar.setVisibility(View.GONE);
					mTextView.setText(mNoMoreDataText);
					mLoadLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

		};

		/**
		 * initView must run before bindEvents, which sets a click listener on the row that
		 * initView inflates.
		 */
		public LoadLayout(Context context) {
			super(context);
			this.mContext = context;
			initResources();
			initView();
			bindEvents();
		}

		private void initResources() {
			mLoadMoreText = getResources().getString(R.string.chatplug_pull_to_refresh_load_more);
			mLoadingMoreText = getResources().getString(R.string.chatplug_pull_to_refresh_loading_more);
			mNoMoreDataText = getResources().getString(R.string.chatplug_pull_to_refresh_load_more_no_data);
			mLoadingText = getResources().getString(R.string.chatplug_pull_to_refresh_loading);
		}

		@SuppressWarnings("deprecation")
		private void initView() {
			mLoadLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chatplug_widget_comm_load_more, null);
			mProgressBar = (ProgressBar) mLoadLayout.findViewById(R.id.progress);
			mTextView = (TextView) mLoadLayout.findViewById(R.id.text);
			mDivider = mLoadLayout.findViewById(R.id.divider);
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(mLoadLayout, p);
			// A move from the initial -1 is always accepted, so the footer starts hidden.
			updateState(HIDE);
		}

		public void setLoadMoreText(String loadManualText) {
			this.mLoadMoreText = loadManualText;
		}

		@SuppressWarnings("deprecation")
		public void setLoadMoreTextDrawable(int drawableResId) {
			// A resource ID of 0 clears the left drawable and zeroes its padding; any other ID
			// gets a 5 dp gap converted to pixels.
			mTextView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
			if (0 == drawableResId) {
				mTextView.setCompoundDrawablePadding(0);
			} else {
				mTextView.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, DRAWABLE_PADING));
			}
		}

		public void setLoadingMoreText(String loadingText) {
			this.mLoadingMoreText = loadingText;
		}

		public void setNoMoreDataText(String noMoreDataText) {
			this.mNoMoreDataText = noMoreDataText;
		}

		public void setLoadingText(String loadingText) {
			this.mLoadingText = loadingText;
		}

		/**
		 * Returns false and changes nothing when the transition is not allowed.
		 */
		public boolean setState(int state) {
			return updateState(state);
		}

		public int getState() {
			return mState;
		}

		/**
		 * Tests a transition without applying it, so callers can run side effects such as listener
		 * calls only when the change will succeed.
		 */
		public boolean checkState(int state) {
			return checkStateSwitch(mState, state);
		}

		/**
		 * Toggles only the inner row's visibility and leaves mState untouched, so a later state
		 * message can show the row again.
		 */
		public void setVisible(boolean visible) {
			mLoadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		public void setDividerVisible(boolean visible) {
			mDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		private void bindEvents() {
			mLoadLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap goes through the same guarded path as automatic loading, so it does
					// nothing unless the footer can enter loading more.
					setLoadMore(EventSource.MANUAL);
				}
			});
		}

		/**
		 * mState changes at once while the view update is queued, so checks made right after see
		 * the new state before it is drawn.
		 */
		private boolean updateState(int state) {
			if (!checkStateSwitch(mState, state)) {
				return false;
			}
			mState = state;
			handler.sendEmptyMessage(mState);
			return true;
		}

		/**
		 * Allowed moves: pending to loading more, hide or loading; loading more to pending, hide
		 * or no more data; no more data to loading or hide; loading to no more data, hide or
		 * pending; hide to anything. A move to the same state is rejected, e.g. pending to pending
		 * returns false, which is why setHasMore passes through HIDE first.
		 */
		private boolean checkStateSwitch(int from, int to) {
			// no state yet, any state is allowed
			if (from < 0) {
				return true;
			}
			switch (from) {
			case LOAD_MORE_PENDING:
				if (to == LOADING_MORE || to == HIDE || to == LOADING) {
					return true;
				} else {
					break;
				}
			case LOADING_MORE:
				if (to == LOAD_MORE_PENDING || to == HIDE || to == NO_MORE_DATA) {
					return true;
				} else {
					break;
				}
			case NO_MORE_DATA:
				if (to == LOADING || to == HIDE) {
					return true;
				} else {
					break;
				}
			case HIDE:
				return true;
			case LOADING:
				if (to == NO_MORE_DATA || to == HIDE || to == LOAD_MORE_PENDING) {
					return true;
				} else {
					break;
				}
			default:
				// A current value that is not one of the known states allows no move at all.
				return false;
			}
			return false;
		}

	}

	/**
	 * Drawable to show in empty view when the list has finished loading but the
	 * Adapter is empty.
	 * 
	 * @param drawableId
	 *            Resource ID of the icon drawable
	 */
	public void setIconDrawable(int drawableId) {
		// Only stored here; it is applied when a refresh completes while the empty view is
		// visible.
		mDefaultresID = drawableId;
	}

	/**
	 * Used when a completed refresh passes no message, and as the empty view's first message.
	 */
	public void setDefaultEmptyMessage(String defaultMsg) {
		mDefaultMsg = defaultMsg;
	}

	public QQGamePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QQGamePullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		init();
	}

	public QQGamePullToRefreshListView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		// The version check guards setOverScrollMode, which is what the NewApi suppression covers.
		if (PlatformUtil.version() >= 9) {
			getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		setPullAnimationEnabled(false);

		setShowIndicator(false);

		setShowViewWhileRefreshing(true);

		setShowViewWhilePull(true);
		Drawable pullDrawable = getResources().getDrawable(R.drawable.chatplug_icon_refresh_down);
		Drawable releaseDrawable = getResources().getDrawable(R.drawable.chatplug_icon_refresh_up);
		Drawable loadingDrawable = getResources().getDrawable(R.drawable.chatplug_icon_loading);
		setPullDrawable(pullDrawable, Mode.PULL_DOWN_TO_REFRESH);
		setReleaseDrawable(releaseDrawable, Mode.PULL_DOWN_TO_REFRESH);
		// Pull-up mode uses the two arrow icons the other way round from pull-down.
		setPullDrawable(releaseDrawable, Mode.PULL_UP_TO_REFRESH);
		setReleaseDrawable(pullDrawable, Mode.PULL_UP_TO_REFRESH);
		setLoadingDrawable(loadingDrawable, Mode.BOTH);
		
		// Text sizes come from integer resources and are widened to float for the base class
		// setters.
		float mainTextSize = getResources().getInteger(R.integer.chatplug_main_text_size);
		ColorStateList mainTextColor = getResources().getColorStateList(R.color.chatplug_pull_to_refresh_text_sub);
		setTextSize(mainTextSize, PullToRefreshBase.TextType.MAIN);
		setTextColor(mainTextColor, PullToRefreshBase.TextType.MAIN);
		
		float subTextSize =  getResources().getInteger(R.integer.chatplug_sub_text_size);
		ColorStateList subTextColor = getResources().getColorStateList(R.color.chatplug_pull_to_refresh_color_hint_text);
		setTextSize(subTextSize, PullToRefreshBase.TextType.SUB);
		setTextColor(subTextColor, PullToRefreshBase.TextType.SUB);

		// The date label is built only when the base class shows its view during a pull; otherwise
		// the date strings are never loaded and setLastUpdateText does nothing.
		mUpdateDateEnabled = getShowViewWhilePull();
		retrieveUpdateDateResources();

		// A single toast is reused for load-more messages, so a new message replaces the text of
		// the current one.
		mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);

		mLoadLayout = new LoadLayout(getContext());

		// The footer stays in the list even when load more is disabled; in that case it is only
		// hidden.
		getRefreshableView().addFooterView(mLoadLayout);

		setDefaultEmptyMessage(getResources().getString(R.string.chatplug_pull_to_refresh_no_content));
	}

	private void retrieveUpdateDateResources() {
		if (mUpdateDateEnabled) {
			// Called again on configuration change, so a new locale picks up new words.
			mLastUpdateTextPrefix = getResources().getString(R.string.chatplug_pull_to_refresh_last_refresh_time);
			mYear = getResources().getString(R.string.chatplug_pull_to_refresh_year);
			mMonth = getResources().getString(R.string.chatplug_pull_to_refresh_month);
			mDay = getResources().getString(R.string.chatplug_pull_to_refresh_day);
			mToday = getResources().getString(R.string.chatplug_pull_to_refresh_today);
		}
	}

	private void setLastUpdateText(long lastUpdateTime) {
		if (mUpdateDateEnabled) {
			// 0 stands for now, as passed by onRefreshComplete after a successful refresh.
			if (lastUpdateTime == 0) {
				lastUpdateTime = System.currentTimeMillis();
			}
			mLastUpdateTime = lastUpdateTime;
			setLastUpdatedLabel(mLastUpdateTextPrefix + getDate(lastUpdateTime));
		}
	}

	/**
	 * Formats a time relative to now in the default time zone. The same day gives the today word
	 * plus hour and minute, the same year drops the year, and any other year gives the full date.
	 */
	private String getDate(long time) {
		Calendar calendar = mLocalCalendar.get();

		final long now = System.currentTimeMillis();
		calendar.setTimeInMillis(now);
		final int currentYear = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to get a value from 1 to 12.
		final int currentMonth = calendar.get(Calendar.MONTH) + 0 + 1;
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 0 + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		String date;
		// Today means the same year, month and day of month, so a time at 23:59 yesterday falls to
		// the second format.
		if (currentYear == year) {
			if (currentMonth == month && currentDay == day) {
				date = String.format(DATE_FORMAT_TODAY, mToday, hour, min);
			} else {
				date = String.format(DATE_FORMAT, month, mMonth, day, mDay, hour, min);
			}
		} else {
			date = String.format(DATE_FORMAT_FULL, year, mYear, month, mMonth, day, mDay, hour, min);
		}

		return date;
	}

	@Override
	protected void onPullStart() {
		super.onPullStart();
		// Redraws the stored time on each pull, so a label that said today is reformatted after
		// midnight.
		if (mLastUpdateTime != 0) {
			setLastUpdateText(mLastUpdateTime);
		}
	}

	@Override
	protected void onRefreshing() {
		super.onRefreshing();
		// Puts the footer into loading while the header refreshes, if load more is on and the
		// current state allows it.
		setLoading();
	}

	@Override
	protected void onRefreshComplete(boolean succeed) {
		super.onRefreshComplete(succeed);
		// A failed refresh keeps the previous time on the label.
		if (succeed) {
			setLastUpdateText(0);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The strings are reloaded and the label is rebuilt, so it follows the new configuration.
		retrieveUpdateDateResources();
		if (mLastUpdateTime != 0) {
			setLastUpdateText(mLastUpdateTime);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Created once, on the first attach. Until then mEmptyView is null, and the empty view
		// setters only store values for initEmptyView.
		if (mEmptyView == null) {
			mEmptyView = QQGameEmptyView.make(this);
			initEmptyView();
		}
	}

	// this method will not set the adapter but update the empty view status
	public void setEmptyEnabled(boolean enabled) {
		// Stored even before attach, so initEmptyView follows it later.
		mEmptyViewEnabled = enabled;
		if (mEmptyView != null) {
			if (enabled) {
				setEmptyView(mEmptyView);
			} else {
				// Hidden explicitly, because once it is no longer registered the list stops
				// toggling its visibility.
				mEmptyView.setVisibility(View.GONE);
				setEmptyView(null);
			}
		}
	}

	/**
	 * Does nothing before the first attach.
	 */
	public void setEmptyVisiable(boolean visiable) {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(visiable ? View.VISIBLE : View.GONE);
		}
	}

	public void setEmptyBackgroundColor(int color) {
		mEmptyViewBackgroundColor = color;
		if (mEmptyView != null) {
			mEmptyView.setBackgroundColor(color);
		}
	}

	private void setRefresheIconDrawable() {
		// Icon and message are updated only while the empty view is visible.
		if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
			mEmptyView.setIcon(mDefaultresID);
		}
	}

	private void setRefreshedMessage(String msg) {
		if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
			if (msg == null || msg.length() == 0) {
				msg = mDefaultMsg;
			}
			mEmptyView.setMessage(msg);
		}
	}

	@Override
	public void setRefreshComplete(boolean succeed) {
		// By default there is no message and more data is assumed, so the footer returns to
		// pending.
		setRefreshComplete(succeed, null);
	}

	public void setRefreshComplete(boolean succeed, String msg) {
		setRefreshComplete(succeed, true, msg);
	}

	/**
	 * After the base class completes the refresh, the empty view gets the message and icon, then
	 * the footer leaves loading for pending or no more data.
	 */
	public void setRefreshComplete(boolean succeed, boolean hasMore, String msg) {
		super.setRefreshComplete(succeed);
		setRefreshedMessage(msg);
		setRefresheIconDrawable();
		setLoadingComplete(hasMore);
	}

	private void initEmptyView() {
		if (mEmptyView != null) {
			mEmptyView.setAutoSwitch(false);
			mEmptyView.setBackgroundColor(mEmptyViewBackgroundColor);
			mEmptyView.setMessage(mDefaultMsg);
			if (mEmptyViewEnabled) {
				setEmptyView(mEmptyView);
			}
		}
	}

	/**
	 * A non-null listener turns load more on. Passing null leaves it enabled, and loads then go
	 * ahead without a callback.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.mLoadMoreListener = loadMoreListener;
		if (loadMoreListener != null) {
			setLoadMoreEnabled(true);
		}
	}

	public void setLoadMoreEnabled(boolean enabled) {
		// Acts only on a real change, so repeated calls do not reset the footer.
		if (mLoadEnabled != enabled) {
			mLoadEnabled = enabled;
			if (enabled) {
				mLoadLayout.setState(LoadLayout.LOAD_MORE_PENDING);
			} else {
				mLoadLayout.setState(LoadLayout.HIDE);
			}
		}
	}

	public void setHasMoreInitially(boolean hasMore) {
		if (mLoadEnabled && !mLoadInitialed) {
			// HIDE comes first because the footer accepts any move from HIDE, which also lets the
			// same state be set again, e.g. pending to pending.
			mLoadLayout.setState(LoadLayout.HIDE);
			mLoadLayout.setState(hasMore ? LoadLayout.LOAD_MORE_PENDING : LoadLayout.NO_MORE_DATA);
			mLoadInitialed = true;
		}
	}
	
	public void setHasMore(boolean hasMore) {
		if (mLoadEnabled) {
			mLoadLayout.setState(LoadLayout.HIDE);
			// Unlike setHasMoreInitially, this runs every time, even in the middle of a load-more
			// round.
			mLoadLayout.setState(hasMore ? LoadLayout.LOAD_MORE_PENDING : LoadLayout.NO_MORE_DATA);
		}
	}

	public void setHasMoreVisible(boolean visible) {
		if (mLoadEnabled) {
			// Changes only the row's visibility, not the footer state.
			mLoadLayout.setVisible(visible);
		}
	}

	@Override
	protected void onScrollStateChangedInternal(AbsListView view, int scrollState) {
		if (mLoadEnabled) {
			final ListView mListView = getRefreshableView();
			if (mListView != null) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// mLoadLayout is added as footer view, its measured size may be ZERO, so
					// view.getLastVisiblePosition() is not reliable; find the last visible child instead
					int childCount = mListView.getChildCount();
					View lastChild = null;
					// Scans from the bottom for the last child that is visible and has height,
					// skipping zero-height views such as a hidden footer.
					for (int i=childCount-1;i>=0;i--){
						View child = mListView.getChildAt(i);
						if (child!=null && child.getVisibility()==View.VISIBLE && child.getHeight()>0){
							lastChild = child;
							break;
						}
					}
					// An identity check against the footer instance; automatic loading then passes
					// the same state guard as a tap.
					if (lastChild == mLoadLayout) {
						setLoadMore(EventSource.AUTO);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void setLoadMore(EventSource eventSource) {
		// The footer can enter loading more only from pending or hide, so a second trigger during
		// a round, or after no more data, is ignored.
		if (mLoadEnabled && mLoadLayout.checkState(LoadLayout.LOADING_MORE)) {
			boolean changeState = true;
			if (mLoadMoreListener != null) {
				// With no listener the state changes anyway.
				changeState = mLoadMoreListener.onLoadMore(this, eventSource);
			}
			if (changeState) {
				mLastLoadMoreSource = eventSource;
				mLoadLayout.setState(LoadLayout.LOADING_MORE);
			}
		}
	}

	public void setLoadMoreComplete(boolean hasMore) {
		setLoadMoreComplete(hasMore, null);
	}

	public void setLoadMoreComplete(boolean hasMore, String msg) {
		if (mLoadEnabled) {
			int nextState = hasMore ? LoadLayout.LOAD_MORE_PENDING : LoadLayout.NO_MORE_DATA;
			// Skipped when the move is not allowed, e.g. hasMore false while the footer is still
			// pending; then the listener is not told and the source is kept.
			if (mLoadLayout.checkState(nextState)) {
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onLoadMoreComplete(this);
				}
				mLoadLayout.setState(nextState);
				// The message is shown as a toast only for rounds started by a tap, and only when
				// it is non-empty.
				if (mLastLoadMoreSource == EventSource.MANUAL) {
					setLoadMoreMessage(msg);
				}
				mLastLoadMoreSource = null;
			}
		}
	}

	private void setLoading() {
		// Loading is allowed from pending, no more data or hide, but not from loading more, so a
		// refresh during a load-more round leaves the footer as it is.
		if (mLoadEnabled && mLoadLayout.checkState(LoadLayout.LOADING)) {
			mLoadLayout.setState(LoadLayout.LOADING);
		}
	}

	private void setLoadingComplete(boolean hasMore) {
		if (mLoadEnabled) {
			int nextState = hasMore ? LoadLayout.LOAD_MORE_PENDING : LoadLayout.NO_MORE_DATA;
			// Refresh completion uses the same guard but calls no listener and shows no message.
			if (mLoadLayout.checkState(nextState)) {
				mLoadLayout.setState(nextState);
			}
		}
	}

	/**
	 * Text setters take effect the next time the matching state is shown.
	 */
	public void setLoadMoreTextLoad(String loadManualText) {
		mLoadLayout.setLoadMoreText(loadManualText);
	}

	/**
	 * Icon drawable next to Load More Text
	 * 
	 * @param drawableResId
	 *            ResId of drawable,pass 0 to remove drawable
	 */
	public void setLoadMoreTextDrawable(int drawableResId) {
		mLoadLayout.setLoadMoreTextDrawable(drawableResId);
	}

	public void setLoadMoreTextLoading(String loadingText) {
		mLoadLayout.setLoadingMoreText(loadingText);
	}

	public void setLoadMoreTextNoMore(String noMoreDataText) {
		mLoadLayout.setNoMoreDataText(noMoreDataText);
	}

	private void setLoadMoreMessage(String msg) {
		if (msg != null && msg.length() > 0) {
			mToast.setText(msg);
			mToast.show();
		}
	}

	public ViewGroup getLoadMoreLayout() {
		// Returns the inner row, not the footer frame that was added to the list.
		return mLoadLayout != null ? mLoadLayout.mLoadLayout : null;
	}

}
