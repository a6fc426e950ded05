/*
 * Drives a video preview screen: it wires views from a root layout, loads a local file or a remote
 * URL into a VideoView, and keeps a seek bar, time labels, the play/pause icon and a top/bottom
 * control overlay in step with playback. The host calls onCreateView, then onViewCreated, then
 * onStop and onDestroy, and forwards onConfigurationChanged and onBackPressed. onViewCreated reads
 * the arguments bundle once and starts a thread-pool job that builds a thumbnail and then posts
 * openURL to the main thread. After the player is prepared, a Timer posts progress refreshes to
 * the main Handler, which also runs the overlay show and hide messages. mCurrentState tracks
 * playback, mOverlayState tracks the overlay animations, and mPlayedTime carries the saved
 * position across view recreation under a read/write lock.
 */
package com.tencent.qqgamemi.srp.ui.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tencent.component.event.Observable;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.component.utils.thread.ThreadPool.Job;
import com.tencent.component.utils.thread.ThreadPool.JobContext;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.ui.component.ActionSheetDialog;
import com.tencent.qqgamemi.srp.ui.component.FloatActionSheetDialog;
import com.tencent.qqgamemi.srp.ui.component.VideoView;
import com.tencent.qqgamemi.srp.ui.component.VideoView.SizeChangeListener;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Passes srp.preview to the Observable constructor and receives completion and size callbacks from
 * the VideoView that openURL registers.
 */
public class PreviewUiLogic extends Observable implements OnCompletionListener, SizeChangeListener
{
	/**
	 * Bundle keys read by initArgs: the video path or URL, whether playback starts as soon as the
	 * player is prepared, and one of the PREVIEW_MODE_* values.
	 */
	public static final String ARGS_VIDEO_URL = "video_url";  
	public static final String ARGS_AUTO_PLAY = "auto_play";  
	public static final String ARGS_PREVIEW_MODE = "preview_mode";
	private static final String TAG = "PreviewUiLogic";
	/**
	 * Milliseconds hideVideoCover waits after a play tap before hiding the thumbnail cover.
	 */
	private static final int HIDE_VIDEO_COVER_DELAY = 1000;
	/**
	 * Duration thresholds in milliseconds that getPreferTimerPeriod uses to pick a faster progress
	 * refresh for shorter videos.
	 */
	private static final int SHORT_VIDEO_DURATION = 10000;
	private static final int MIDDLE_VIDEO_DURATION = 30000;
	private static final long UPDATE_PROGRESS_UI_PERIOD_SHORT_VIDEO = 200;
	private static final long UPDATE_PROGRESS_UI_PERIOD_MIDDLE_VIDEO = 500;
	private static final long UPDATE_PROGRESS_UI_PERIOD = 1000;
	/**
	 * The overlay stays visible this many milliseconds after a delayed hide is requested.
	 */
	private static final int TIME_SHOW_LAYOUT_OVERLAY = 5000;
	/**
	 * onViewCreated rewinds a restored position by this many milliseconds when the position is
	 * larger than it.
	 */
	private static final int SEEK_DELAY = 1500;
	private static final int MSG_WHAT_HIDE_OVERLAY = 1;
	private static final int MSG_WHAT_SHOW_OVERLAY = 2;

	/**
	 * Playback states. STATE_NOT_SET lasts from initArgs until onPrepared or start sets a real
	 * state, and onPrepared uses it to decide whether auto play applies.
	 */
	private static final int STATE_NOT_SET = 0;
	private static final int STATE_STOP = 1;
	private static final int STATE_PLAY = 2;
	private static final int STATE_PAUSE = 3;

	/**
	 * Overlay states written by the animation listeners; the two RUNNING values let the
	 * base-layout tap handler ignore taps while an animation is in flight.
	 */
	private static final int OVERLAY_STATE_SHOW = 0;
	private static final int OVERLAY_STATE_HIDE = 1;
	private static final int OVERLAY_STATE_SHOW_RUNNING=3;
	private static final int OVERLAY_STATE_HIDE_RUNNING=4;
	private int mOverlayState=OVERLAY_STATE_SHOW;
	
	/**
	 * Values for ARGS_PREVIEW_MODE; PREVIEW_MODE_RECORD_RESULT makes cancel and back show the
	 * discard dialog instead of closing at once.
	 */
	public static final int PREVIEW_MODE_RECORD_RESULT=1;
	public static final int PREVIEW_MODE_VIDEO_PLAYER=2;
	public static final int PREVIEW_MODE_CLOUD_VIDEO_PLAYER=3;
	
	
	/**
	 * Duration in milliseconds, cached in onPrepared; the seek bar listener and
	 * refreshPlayProgress convert percentages with it, and while it is 0 refreshPlayProgress
	 * updates nothing.
	 */
	private int mTotalTime;
	private volatile int mPlayedTime;		//最关键的时间，防止onViewCreated与update线程竞争
	private volatile int mCurrentState=STATE_NOT_SET;
	/**
	 * Set by onDestroy and read by the thumbnail job on a pool thread, hence volatile; it stops a
	 * late thumbnail or openURL after teardown.
	 */
	private volatile boolean mDestroyed=false;
	
	/**
	 * Handler on the main looper; overlay show and hide run through its two message codes, so
	 * requests run in order on the main thread and pending ones can be removed.
	 */
	private Handler mMainHandler=new Handler(Looper.getMainLooper(),new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean handled=true;
			switch (msg.what)
			{
				case MSG_WHAT_HIDE_OVERLAY:
					hideLayoutOverlay();
					break;
				case MSG_WHAT_SHOW_OVERLAY:
					showLayoutOverlay();
					break;
				default:
					handled=false;
					break;
			}
			return handled;
		}
		
	});
	

	/**
	 * lock guards seek only; mPlayTimeLock guards reads and writes of mPlayedTime.
	 */
	private ReentrantLock lock = new ReentrantLock();
	private ReentrantReadWriteLock mPlayTimeLock=new ReentrantReadWriteLock();
	private SeekBar mSeekBar;
	private VideoView videoView;
	private TextView mPlayTimeView;
	private TextView mTotalTimeView;
	/**
	 * True between startTimeCount and stopTimeCount; checked on the timer thread and again on the
	 * main thread, so a refresh already posted when playback stops does nothing.
	 */
	private volatile boolean mIsTimerRunning=false;
	private String mUrl;
	private boolean mAutoPlay=false;
	private ProgressBar mVideoLoading;
	private ImageView mVideoPreviewImg;
	private Bitmap mPreviewBitmap;
	private TimerTask mTimerTask;

	private int mProgress;
	private Timer mTimer;
	private ImageView mBtnPlayPause;
	private int mPreviewMode;
	
	private Context mContext;
	private AnimatorSet mLayoutOverlayAnimOut;
	private AnimatorSet mLayoutOverlayAnimIn;
	private ViewGroup mLayoutOverlayTop;
	private ViewGroup mLayoutOverlayBottom;
	private RelativeLayout layoutBase;
	/**
	 * Video size recorded in onPrepared on the first preparation; while it is set, later
	 * preparations skip adaptSurfaceViewSize on API levels above 4.
	 */
	private int mVideoWidthFromThumb;
	private int mVideoHeightFromThumb;
	private UIMode mMode;

	/**
	 * FRAGMENT requires mContext to be an Activity, since orientation requests, finish and the
	 * warning dialog cast it.
	 */
	enum UIMode {
		DIALOG,FRAGMENT
	}

	public PreviewUiLogic(Context context,UIMode mode) {
		super("srp.preview");	
		mContext=context;
		mMode=mode;
	}
	
	/**
	 * Play/pause handler attached to the play button. STOP and PAUSE share one branch that starts
	 * playback, hides the cover after a delay and shows the overlay until the delayed hide; PLAY
	 * pauses and leaves the overlay shown.
	 */
	private OnClickListener playBtnListener=new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			LogUtil.i(TAG, "play pause button clicked. curState=" + mCurrentState);
			if(!checkVideoExist())
			{
			}
			// STATE_NOT_SET matches no case, so taps before the player is prepared are ignored.
			switch (mCurrentState)
			{
				case STATE_STOP:

				case STATE_PAUSE:
					applyStart();
					hideVideoCover();
					requestShowLayoutOverlay();
					requestHideLayoutOverlayDelayed();
					break;
				case STATE_PLAY:
					applyPause();
					requestShowLayoutOverlay();
					break;
			}
		}
	};
	/**
	 * Guards one-time setup: onViewCreated may run again on the same object, but arguments,
	 * buttons and the thumbnail job are only set up on the first call.
	 */
	boolean isCreated=false;
	/**
	 * Must run before onViewCreated, which relies on the views found here; the VideoView is
	 * created only when none exists, so a repeated call reuses it.
	 */
	void onCreateView(View rootView,Bundle savedInstance)
	{
		initViews(rootView);
	}
	
	void onViewCreated(Bundle bundle,View rootView,Bundle savedInstance)
	{
		if (!isCreated)
		{
			initArgs(bundle);
			initData(rootView);
			asyncCreateVideoThumb();
			isCreated=true;
		}
		
		// Each view creation resets the cover, seek bar and overlay to their shown state before
		// any saved position is restored.
		restoreVideoCover();
		resetOverlayState();
		requestShowLayoutOverlay();
		
		//视频从缩略图切换过程中已经有进度，还原进度
		int lastPlayed=0;
		try
		{
			mPlayTimeLock.readLock().lock();
			lastPlayed=mPlayedTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mPlayTimeLock.readLock().unlock();
		}
		if(lastPlayed>0)
		{
			// Rewind by SEEK_DELAY: a saved 8000 ms resumes at 6500 ms, while 1000 ms stays at
			// 1000 because it is not larger than 1500.
			if(lastPlayed>SEEK_DELAY)
			{
				lastPlayed=lastPlayed-SEEK_DELAY;
			}
			
			try
			{
				// The adjusted value is also written back to mPlayedTime, so onPrepared later
				// shows the same position.
				seek(lastPlayed);
				refreshPlayProgress(lastPlayed);
				updatePlayedTime(lastPlayed);
			}
			catch (Exception e)
			{
				LogUtil.w(TAG, "onViewCreated seek error.["+lastPlayed+"]");
			}
		}
	}
	
	/**
	 * Writes mPlayedTime under the write lock; onViewCreated and onPrepared read it under the read
	 * lock.
	 */
	private void updatePlayedTime(int playedTime)
	{
		try
		{
			mPlayTimeLock.writeLock().lock();
			mPlayedTime=playedTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mPlayTimeLock.writeLock().unlock();
		}
	}
	
	/**
	 * Pauses if playing, stores the player's current position in mPlayedTime for onViewCreated or
	 * onPrepared to restore, and drops pending overlay messages so no animation starts while
	 * stopped.
	 */
	void onStop()
	{
		if (mCurrentState == STATE_PLAY)
		{
			pause();
		}
		
		int lastPlayed=getPlayedTime();
		updatePlayedTime(lastPlayed);
		
		LogUtil.i(TAG, "onStop called.mPlayedTime=" + lastPlayed);
		mMainHandler.removeMessages(MSG_WHAT_HIDE_OVERLAY);
		mMainHandler.removeMessages(MSG_WHAT_SHOW_OVERLAY);
	}
	
	/**
	 * mDestroyed is set first so a still-running thumbnail job recycles its bitmap and skips
	 * openURL; all handler messages and posted runnables are then dropped before the player is
	 * released.
	 */
	void onDestroy()
	{
		LogUtil.i(TAG, "onDestroy called.");
		mDestroyed=true;
		mMainHandler.removeCallbacksAndMessages(null);
		exit();
		destroyPreviewThumbnail();
	}
	
	/**
	 * A null bundle leaves the previous URL, flags and state as they were.
	 */
	private void initArgs(Bundle bundle)
	{
		if (bundle != null)
		{
			mUrl=bundle.getString(ARGS_VIDEO_URL);
			mAutoPlay = bundle.getBoolean(ARGS_AUTO_PLAY);
			mPreviewMode=bundle.getInt(ARGS_PREVIEW_MODE);
			mCurrentState=STATE_NOT_SET;
			LogUtil.i(TAG, "initArgs[mUrl:"+mUrl+" |mAutoPlay:"+ mAutoPlay+"|mPreviewMode:"+mPreviewMode+"]");
		}
	}
	
	private void initViews(View rootView)
	{
		layoutBase = (RelativeLayout) rootView.findViewById(R.id.layoutBase);
		layoutBase.setOnClickListener(playBtnListener);
		if (videoView == null)
		{
			videoView = new VideoView(mContext);
			videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
			// Added at child index 1 of layoutBase, so it is drawn above the child at index 0 and
			// below children at higher indexes.
			layoutBase.addView(videoView, 1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		
		layoutBase.setClickable(true);
		// This listener replaces playBtnListener set above, so taps on the video area toggle the
		// overlay: while playing, a shown overlay hides and a hidden one shows and schedules its
		// hide; while stopped or paused it is only shown; taps during an animation are only
		// logged.
		layoutBase.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				LogUtil.i(TAG,"layoutbase onclick called. curState="+ mCurrentState+", overlayState="+mOverlayState);
				//如果当前是播放状态
				if (mCurrentState == STATE_PLAY)
				{
					//如果控制栏显示
					if (mOverlayState==OVERLAY_STATE_SHOW)
					{
						requestHideLayoutOverlay();
					}
					else if (mOverlayState==OVERLAY_STATE_HIDE)
					{
						requestShowLayoutOverlay();
						requestHideLayoutOverlayDelayed();
					}
					else if (mOverlayState==OVERLAY_STATE_SHOW_RUNNING||mOverlayState==OVERLAY_STATE_HIDE_RUNNING)
					{
						//protect from quickly click while ui are animating
						LogUtil.i(TAG,"layoutbase clicked play state, overlay state is "+(mOverlayState == OVERLAY_STATE_SHOW_RUNNING ? " show running" : " hide running"));
					}
				}
				else if (mCurrentState == STATE_STOP || mCurrentState == STATE_PAUSE)
				{
					if (mOverlayState!=OVERLAY_STATE_SHOW_RUNNING&&mOverlayState!=OVERLAY_STATE_HIDE_RUNNING)
					{
						requestShowLayoutOverlay();
					}
					else
					{
						//protect from quickly click while ui are animating
						LogUtil.i(TAG,"layoutbase clicked pause or stop state, overlay state is "+(mOverlayState == OVERLAY_STATE_SHOW_RUNNING ? " show running" : " hide running"));
					}
				}
			}
		});
		
		mVideoLoading = (ProgressBar) rootView.findViewById(R.id.video_loading);
		mVideoLoading.setVisibility(View.VISIBLE);
		
		mLayoutOverlayTop=(ViewGroup) rootView.findViewById(R.id.preview_overlay_top);
		mLayoutOverlayBottom=(ViewGroup) rootView.findViewById(R.id.preview_overlay_bottom);
		
		mPlayTimeView = (TextView) rootView.findViewById(R.id.play_playtime);
		mTotalTimeView = (TextView) rootView.findViewById(R.id.total_playtime);
		
		mSeekBar = (SeekBar) rootView.findViewById(R.id.video_seek_bar);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Remembers the position at touch start; onProgressChanged overwrites it with each
				// user move, so onStopTrackingTouch seeks to the last dragged value.
				mProgress = seekBar.getProgress();
			}
		
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Progress is a percentage of mTotalTime: with 60000 ms total and progress 25, the
				// seek goes to 15000 ms.
				int timeProgress = (int) (mTotalTime * (1.0f * mProgress / 100.0f));
				seek(timeProgress);
			}			
			
			public void onProgressChanged(SeekBar seekBar, int progress, 
											boolean fromUser)
			{
				if (fromUser)
				mProgress = progress; 
				// Updates the time label for every change, from the user or from setProgress, with
				// the same percentage conversion; DateUtil receives whole seconds.
				int timeProgress = (int) (mTotalTime * (1.0f * progress / 100.0f));
				mPlayTimeView.setText(String.valueOf(DateUtil.getVideoRecordDuration(timeProgress/1000)));
			}
		});
		
		mVideoPreviewImg=(ImageView) rootView.findViewById(R.id.video_preview_img);
		
		mBtnPlayPause=(ImageView) rootView.findViewById(R.id.btn_play_pause);
		mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
		mBtnPlayPause.setClickable(true);
		mBtnPlayPause.setOnClickListener(playBtnListener);
	}
	
	/**
	 * Hides the ok button and routes cancel to clkListener, which handles only the cancel id.
	 */
	private void initData(View rootView)
	{
		View cancelBtn = rootView.findViewById(R.id.cancel_button);
		View button = rootView.findViewById(R.id.ok_button);
		button.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(clkListener);
		button.setOnClickListener(clkListener);
		
		if (mPreviewMode==PREVIEW_MODE_CLOUD_VIDEO_PLAYER)
		{
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the out and in animator sets once and reuses them, so the overlay heights are read at
	 * that first build and need the views laid out by then. Out moves the top bar up and the
	 * bottom bar down by their own heights while fading to 0; in brings both back to translation 0
	 * while fading to 1, over 100 ms each.
	 */
	private void initOverlayAnimation()
	{
		if(mLayoutOverlayAnimOut==null||mLayoutOverlayAnimIn==null)
		{
			float startTopY=0;
			int topHeight=mLayoutOverlayTop.getHeight();
			ObjectAnimator topAnimOut=createOverlayViewAnimation(mLayoutOverlayTop,startTopY,-topHeight,1,0);
			// Starts at -topHeight and moves by +topHeight, ending at translation 0.
			ObjectAnimator topAnimIn=createOverlayViewAnimation(mLayoutOverlayTop,-topHeight,topHeight,0,1);
			
			LogUtil.i(TAG,"initOverlayAnimation topY="+mLayoutOverlayTop.getY()+", topHeight="+topHeight);
			
			float startBottomY=mLayoutOverlayBottom.getY();
			int bottomHeight=mLayoutOverlayBottom.getHeight();
			ObjectAnimator bottomAnimOut=createOverlayViewAnimation(mLayoutOverlayBottom,0,bottomHeight,1,0);
			ObjectAnimator bottomAnimIn=createOverlayViewAnimation(mLayoutOverlayBottom,bottomHeight,-bottomHeight,0,1);
			
			
			LogUtil.i(TAG,"initOverlayAnimation bottomY="+ startBottomY+", bottomHeight="+bottomHeight);
			mLayoutOverlayAnimOut=new AnimatorSet();
			mLayoutOverlayAnimOut.setDuration(100);
			mLayoutOverlayAnimOut.playTogether(topAnimOut,bottomAnimOut);
			mLayoutOverlayAnimOut.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationStart(Animator animation)
				{
					super.onAnimationStart(animation);
					mOverlayState=OVERLAY_STATE_HIDE_RUNNING;
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					mOverlayState=OVERLAY_STATE_HIDE;
				}
			});
	
			mLayoutOverlayAnimIn = new AnimatorSet();
			mLayoutOverlayAnimIn.setDuration(100);
			mLayoutOverlayAnimIn.playTogether(topAnimIn,bottomAnimIn);
			mLayoutOverlayAnimIn.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationStart(Animator animation)
				{
					super.onAnimationStart(animation);
					mOverlayState=OVERLAY_STATE_SHOW_RUNNING;
				}
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					mOverlayState=OVERLAY_STATE_SHOW;
				}
			}
			);
		}
	}
	
	/**
	 * start and pause change the player and mCurrentState; these wrappers also set the matching
	 * button icon.
	 */
	private void applyStart()
	{
		start();
		if(mBtnPlayPause != null)
		mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pause));
	}
	
	private void applyPause()
	{
		pause(); 
		if(mBtnPlayPause!=null)
		mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
	}
	
	/**
	 * Cancel pauses playback; in record-result mode it asks before discarding, otherwise it closes
	 * the preview directly.
	 */
	private OnClickListener clkListener=new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.cancel_button:
					applyPause();
					if (mPreviewMode==PREVIEW_MODE_RECORD_RESULT)
					{
						showPreviewWarningDialog();
					}
					else
					{
						finish();
					}
					break;  
			}
		}
	};
	
	/**
	 * Runs openVideoRunnable on the ThreadPool so thumbnail creation stays off the main thread;
	 * the view and player calls it makes are posted back through mMainHandler.
	 */
	private void asyncCreateVideoThumb()
	{
		ThreadPool.getInstance().submit(new Job<Void>()
		{
			@Override
			public Void run(JobContext jc)
			{
				openVideoRunnable();
				return null;
			}
		});
	}
	/**
	 * For an existing local file it builds the thumbnail once (a bitmap kept from an earlier run
	 * is reused), recycles it and returns if destroyed meanwhile, posts the bitmap to the cover,
	 * then posts openURL. Otherwise mUrl is treated as a remote address and opened only when
	 * non-empty.
	 */
	private void openVideoRunnable()
	{
		Runnable runnable=null;
		if (checkVideoExist())
		{
			if (mPreviewBitmap==null)
			mPreviewBitmap = createPreviewThumbnail();
			if (mDestroyed)
			{
				Bitmap bitmap=mPreviewBitmap;
				mPreviewBitmap=null;
				if(bitmap != null&&!bitmap.isRecycled())
				bitmap.recycle();
				return;
			}
			
			if(mVideoPreviewImg != null)
			{
				mMainHandler.post(new Runnable(){
					@Override
					public void run()
					{
						if(mPreviewBitmap != null)
						mVideoPreviewImg.setImageBitmap(mPreviewBitmap);
					}
				});
			}
			
			runnable =new Runnable(){
				@Override
				public void run()
				{
					// Checked again on the main thread, since onDestroy may run between posting
					// and running.
					if (mDestroyed)
					return;
					openURL(mUrl);
				}
			};
		}
		else
		{
			LogUtil.i(TAG, "video not exists --> " + mUrl);
			runnable=new Runnable(){
				@Override
				public void run()
				{
					LogUtil.d(TAG,"cloudVideoOpen="+mUrl);
					if(!TextUtils.isEmpty(mUrl))
					{
						openURL(mUrl);
					}
				}
			};
		}
		
		if(runnable != null)
		mMainHandler.post(runnable);
	}
	
	private Bitmap createPreviewThumbnail()
	{
		return VideoThumbUtil.createVideoThumbnail(mUrl, 1);	
	}
	
	private void destroyPreviewThumbnail()
	{
		mVideoPreviewImg.setImageBitmap(null);
		if(mPreviewBitmap != null&&!mPreviewBitmap.isRecycled())
		{
			mPreviewBitmap.recycle();
			mPreviewBitmap = null;
		}
	}
	
	/**
	 * The runnable only sets GONE, so if repeated taps queue it more than once the result is the
	 * same.
	 */
	private void hideVideoCover()
	{
		mMainHandler.postDelayed(mHideVideoCoverRunnable,HIDE_VIDEO_COVER_DELAY);
	}
	
	private Runnable mHideVideoCoverRunnable=new Runnable(){
		@Override
		public void run()
		{
			if (mVideoPreviewImg.getVisibility()!=View.GONE)
			{
				mVideoPreviewImg.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Does nothing when already hidden; otherwise any running in or out animation is cancelled and
	 * the out set starts again from its start values.
	 */
	private void hideLayoutOverlay()
	{
		if (mOverlayState!=OVERLAY_STATE_HIDE)
		{
			initOverlayAnimation();
			if (mLayoutOverlayAnimIn != null&&mLayoutOverlayAnimIn.isRunning())
			{
				mLayoutOverlayAnimIn.cancel();
			}
			
			if (mLayoutOverlayAnimOut!=null&&mLayoutOverlayAnimOut.isRunning())
			{
				mLayoutOverlayAnimOut.cancel();
			}
			mLayoutOverlayAnimOut.start();
		}
	}
	
	
	/**
	 * Mirror of hideLayoutOverlay: skipped when already shown, otherwise running animations are
	 * cancelled and the in set restarts.
	 */
	private void showLayoutOverlay()
	{
		if (mOverlayState!=OVERLAY_STATE_SHOW)
		{  
			initOverlayAnimation();
			if(mLayoutOverlayAnimOut != null&&mLayoutOverlayAnimOut.isRunning())
			{
				mLayoutOverlayAnimOut.cancel();
			}
			if(mLayoutOverlayAnimIn != null)
			{
				if(mLayoutOverlayAnimIn.isRunning())
				{
					mLayoutOverlayAnimIn.cancel();
				}
				mLayoutOverlayAnimIn.start();
			}
		}
	}
	
	/**
	 * Removes a pending hide first so a delayed hide from an earlier request cannot close the
	 * overlay right after it is shown again.
	 */
	private void requestShowLayoutOverlay()
	{
		if(mMainHandler.hasMessages(MSG_WHAT_HIDE_OVERLAY))
		{
			mMainHandler.removeMessages(MSG_WHAT_HIDE_OVERLAY);
		}
		mMainHandler.sendEmptyMessage(MSG_WHAT_SHOW_OVERLAY);
	}
	
	private void requestHideLayoutOverlayDelayed()
	{
		mMainHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_OVERLAY, TIME_SHOW_LAYOUT_OVERLAY);
	}

	private void requestHideLayoutOverlay()
	{
		mMainHandler.sendEmptyMessage(MSG_WHAT_HIDE_OVERLAY);
	}

	/**
	 * Shows the thumbnail cover again and resets the seek bar and time label to zero; the total
	 * time label is not touched.
	 */
	private void restoreVideoCover()
	{
		mVideoPreviewImg.setVisibility(View.VISIBLE);
		
		mSeekBar.setProgress(0);
		
		mPlayTimeView.setText(DateUtil.getVideoRecordDuration(0));
	}

	/**
	 * Replaces any previous Timer and task, then refreshes progress from time 0 at a period chosen
	 * from the duration; the Timer thread touches no views and posts each refresh to the main
	 * thread.
	 */
	private void startTimeCount()
	{		
		LogUtil.i(TAG, "startTimeCount called.");
		
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		mTimer = new Timer();
		long timerPeriod=getPreferTimerPeriod();

		if (mTimerTask!=null)
		{
			mTimerTask.cancel();
			mTimerTask=null;
		}
		
		mTimerTask=new TimerTask()
		{
			@Override
			public void run()
			{
				Log.i(TAG,"mTimer schedule run. timerRunning: "+mIsTimerRunning+", curState: "+mCurrentState);
				if (mIsTimerRunning)
				{
					Log.i(TAG,"mTimer request refresh play progress");
					mMainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mIsTimerRunning)
							{
								refreshPlayProgress();
							}
						}
					});
				}
			}
		};
		mTimer.scheduleAtFixedRate(mTimerTask, 0, timerPeriod);
		// Set after scheduling, so a first tick that runs before this line sees false and skips
		// its refresh.
		mIsTimerRunning=true;
	}
	
	/**
	 * A duration of 8000 ms gives 200 ms, 20000 ms gives 500 ms, and 45000 ms or a non-positive
	 * duration gives 1000 ms.
	 */
	private long getPreferTimerPeriod()
	{
		long timerPeriod=UPDATE_PROGRESS_UI_PERIOD;
		int duration=getTotalTime();
		if (duration>0)
		{
			if (duration<SHORT_VIDEO_DURATION)
			{
				//10000 10s短视频
				timerPeriod=UPDATE_PROGRESS_UI_PERIOD_SHORT_VIDEO;
				LogUtil.i(TAG,"video duration less than "+SHORT_VIDEO_DURATION);
			}
			else if (duration<MIDDLE_VIDEO_DURATION)
			{
				timerPeriod=UPDATE_PROGRESS_UI_PERIOD_MIDDLE_VIDEO;
				LogUtil.i(TAG,"video duration less than "+MIDDLE_VIDEO_DURATION);
			}
		}
		return timerPeriod;
	}

	private void refreshPlayProgress()
	{
		int playedTime=getPlayedTime();
		refreshPlayProgress(playedTime);
	}
	
	/**
	 * Percentage rounded up: 12345 ms of 60000 ms is 20.575, so the bar shows 21 and the label
	 * gets 12 whole seconds. While mTotalTime is 0, before onPrepared, nothing is updated.
	 */
	private void refreshPlayProgress(int playedTime)
	{
		if (mTotalTime!=0)
		{
			double percentage = playedTime*1.0 / mTotalTime*1.0;
			int progess = (int) Math.ceil(percentage * 100);
					
			LogUtil.i(TAG, "seekbar setProgress : " + progess);
			mSeekBar.setProgress(progess);
			if(mPlayTimeView != null)
			{
				mPlayTimeView.setText(DateUtil.getVideoRecordDuration(playedTime/1000));
			}
		}
	}
	
	/**
	 * Cancels Timer and task and clears mIsTimerRunning so queued main-thread refreshes do
	 * nothing; exceptions from cancel are swallowed.
	 */
	private void stopTimeCount()
	{		
		if (mTimer != null)
		{
			try {
				mTimer.cancel();
				LogUtil.i(TAG, "timer cancel called.");
				mIsTimerRunning=false;
				mTimer = null;
			} catch (Exception e) {
				
			}
		}
		if (mTimerTask!=null)
		{
			try {
				mTimerTask.cancel();
				LogUtil.i(TAG, "timer task cancel called.");
				mTimerTask=null;
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Pads layoutBase to keep the aspect ratio: a 1280x720 video in a 1080x1920 base fits to
	 * height 607, leaving 656 px top and bottom; a 720x1280 video in a 1920x1080 base would need
	 * 3413 px, so width is fitted instead (607) and 656 px goes left and right.
	 */
	private void adaptSurfaceViewSize(int w, int h)
	{		
		int baseW = layoutBase.getMeasuredWidth();
		int baseH = layoutBase.getMeasuredHeight();
		
		// letterbox vertically when the video fits the width, otherwise pillarbox horizontally
		int wspancingH = (int) (1.0f * h / (w * 1.0f) * baseW);
		int padding = (baseH - wspancingH) / 2;
		if (padding >= 0)
			layoutBase.setPadding(0, padding, 0, padding);
		else
		{
			int wspancingW = (int) (1.0f * w / h * baseH);
			padding = (baseW - wspancingW) / 2;
			layoutBase.setPadding(padding, 0, padding, 0);
		}
	}
	
	/**
	 * Treats mUrl as a local path; an empty or null URL counts as not existing, which sends
	 * openVideoRunnable down the remote branch.
	 */
	private boolean checkVideoExist()
	{
		boolean ret = false;
		if (!TextUtils.isEmpty(mUrl))
		{
			File file = new File(mUrl);
			ret = file.exists();
		}
		return ret;
	}
	
	/**
	 * Does nothing until the VideoView reports prepared, so the state stays as it was.
	 */
	public void start()
	{
		if(videoView.isPrepared())
		{
			videoView.start();	
			startTimeCount();
			mCurrentState=STATE_PLAY;
		}
	}
	
	/**
	 * Unlike pause, also clears the saved position.
	 */
	public void stop()
	{
		videoView.stop();
		updatePlayedTime(0);
		stopTimeCount();
		mCurrentState=STATE_STOP;
	}
	
	public void exit()
	{
		stopTimeCount();
		videoView.stopPlayback();
	}
	
	public void pause()
	{
		stopTimeCount();
		videoView.pause();
		mCurrentState=STATE_PAUSE;
	}
	
	/**
	 * Seeks under lock, so seeks from different threads run one at a time.
	 */
	public void seek(int timeMs)
	{
		lock.lock();
		videoView.seekTo(timeMs);
		lock.unlock();		
	}
	
	public int getPlayedTime()
	{
		return videoView.getCurrentPosition();
	}
	
	public int getTotalTime()
	{
		return videoView.getDuration();
	}
	
	/**
	 * Width at index 0, height at index 1.
	 */
	public int[] getVideoSize()
	{
		int[] ret=new int[2];
		ret[0]=videoView.getVideoWidth();
		ret[1]=videoView.getVideoHeight();
		return ret;
	}
	
	public void setVideoCanvasSize(int w, int h)
	{
		videoView.setVideoScale(w, h);
	}
	
	private void setRequestedOrientation(int orientation)
	{
		if (mMode==UIMode.FRAGMENT)
		{
			((Activity)mContext).setRequestedOrientation(orientation);
		}
	}
	
	/**
	 * FRAGMENT mode only: when the current orientation disagrees with the video shape (wider than
	 * tall in portrait, taller than wide in landscape), requests the matching sensor orientation
	 * and returns true; equal sides, a null Resources or DIALOG mode return false.
	 */
	private boolean changeOrientationIfNesscery(int width,int height)
	{
		boolean changed=false;
		if (mMode==UIMode.FRAGMENT)
		{
			Resources res=SCRPlugin.getInstance().getResources();
			if (res!=null)
			{
				Configuration cfg=res.getConfiguration();
				switch (cfg.orientation)
				{
					case Configuration.ORIENTATION_PORTRAIT:
						if (width>height)
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							changed=true;
						}
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						if (height>width)
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							changed=true;
						}
						break;
				}
			}
		}
		return changed;
	}
	
	/**
	 * All listeners are set before setVideoPath starts loading the URL.
	 */
	public void openURL(String url)
	{
		LogUtil.i(TAG, "openURL url=" + url);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				LogUtil.i(TAG, "onPrepared called.");
				mVideoLoading.setVisibility(View.GONE);
				
				int videoWidth=mp.getVideoWidth();
				int videoHeight=mp.getVideoHeight();
				// When an orientation change was requested, the rest of this handling is skipped
				// for this player, including total time and auto play.
				if (!changeOrientationIfNesscery(videoWidth,videoHeight))
				{
					// On API level 4 and below the padding is recomputed on each preparation; on
					// higher levels it is applied only when no size was stored yet.
					if (Build.VERSION.SDK_INT<=4)
					{
						adaptSurfaceViewSize(videoWidth,videoHeight);
					}
					else
					{
						//只播放一次,这里有可能走了change就不进来了
						if (mVideoWidthFromThumb<=0||mVideoHeightFromThumb<=0)
						{
							mVideoWidthFromThumb=videoWidth;
							mVideoHeightFromThumb=videoHeight;
							adaptSurfaceViewSize(mVideoWidthFromThumb,mVideoHeightFromThumb);
						}
					}
					
				
					mTotalTime = PreviewUiLogic.this.getTotalTime();
					
					// Prefers the saved position in mPlayedTime and falls back to the player's
					// current position; the label changes only when the result is positive.
					int lastPlayed=0;
					try
					{
						mPlayTimeLock.readLock().lock();
						if(mPlayedTime > 0)
							lastPlayed = PreviewUiLogic.this.mPlayedTime;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						mPlayTimeLock.readLock().unlock();
					}
					
					if(lastPlayed<=0)
					{
						lastPlayed=getPlayedTime();
					}
					
					if (lastPlayed>0)
					mPlayTimeView.setText(DateUtil.getVideoRecordDuration(lastPlayed / 1000));
					mTotalTimeView.setText(DateUtil.getVideoRecordDuration(mTotalTime / 1000));
					//视频先自动播放，再由按钮控制
					if (mCurrentState == STATE_NOT_SET && mAutoPlay)
					{
						applyStart();
						requestHideLayoutOverlayDelayed();
					}
					else
					{
						if (mCurrentState == STATE_NOT_SET)
						mCurrentState=STATE_STOP;
						mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
					}
				}
			}
		});
		
		videoView.setOnInfo(new OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				boolean ret = false;
				// Once the first frame renders, clears the black background and hides the cover,
				// returning true to mark this info as handled.
				if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
				{
					LogUtil.i(TAG, "onInfo video rendering start");
					videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
					mVideoPreviewImg.setVisibility(View.GONE);
					ret = true;
				}
				return ret;
			}
		});
		
		videoView.setOnCompletionListener(this);
		videoView.setMySizeChangeLinstener(this);
		videoView.setOnSeekCompleteListener(new OnSeekCompleteListener()
		{
			@Override
			public void onSeekComplete(MediaPlayer mp)
			{
				LogUtil.i(TAG, "onSeekComplete, currentPosition="+videoView.getCurrentPosition());
			}
		});
		videoView.setVideoPath(url);
	}
	
	/**
	 * Pauses if playing, swaps in a fresh VideoView at the same index and reruns the thumbnail
	 * job, which reopens mUrl; the existing bitmap is reused, and mCurrentState is kept, so auto
	 * play does not start again.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(videoView != null)
		{
			if (mCurrentState == STATE_PLAY)
			{
				applyPause();
			}
			layoutBase.removeView(videoView);
			videoView=new VideoView(mContext);
			videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
			layoutBase.addView(videoView, 1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			asyncCreateVideoThumb();
		}
	}

	@Override
	public void onSizeChanged()
	{
		LogUtil.d(TAG,"onSizeChanged");
	}

	/**
	 * Returns to the stopped look: progress timer off, cover and zero progress shown, play icon
	 * and overlay shown; mPlayedTime is not reset here.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		LogUtil.d(TAG,"onCompletion");
		mCurrentState=STATE_STOP;
		stopTimeCount();
		restoreVideoCover();
		
		if (mBtnPlayPause != null)
		mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
		
		requestShowLayoutOverlay();
	}
	
    /**
     * FRAGMENT mode finishes the host Activity and brings the plugin's float view to the front;
     * DIALOG mode asks SrpUIController to dismiss the preview dialog.
     */
    private void finish()
    {
    	if(mMode==UIMode.FRAGMENT)
    	{
    		((Activity)mContext).finish();
    		SCRPlugin.getInstance().getFloatViewManager().broughtToFront(); 
    	}
    	else if (mMode==UIMode.DIALOG)
    	{
    		SrpUIController.getInstance().dismissPreviewDialog();  
    	}
    }
    
    private void showPreviewWarningDialog()
    {
    	// FRAGMENT mode uses an Activity-bound dialog, DIALOG mode the floating variant; its
    	// single button notifies observers with code 2, releases the player and closes the
    	// preview.
    	final ActionSheetDialog dialog=mMode==UIMode.FRAGMENT?new ActionSheetDialog((Activity)mContext):new FloatActionSheetDialog(mContext);
		dialog.addButton("放弃该视频", 1, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				notifyNormal(2);
				exit();
				finish();
			}
		});
		dialog.show();
    }

	/**
	 * Returns true when the back press is consumed by showing the discard dialog in record-result
	 * mode; false lets the host handle it.
	 */
	public boolean onBackPressed()
	{
		boolean intercepted=true;
		if (mPreviewMode==PREVIEW_MODE_RECORD_RESULT)
		{
			showPreviewWarningDialog();
		}
		else
		{
			intercepted=false;
		}
		return intercepted;
	}
	
	/**
	 * Snaps both bars to their shown position without animation and marks the overlay shown, so a
	 * following show request does nothing.
	 */
	private void resetOverlayState()
	{
		mLayoutOverlayTop.setTranslationY(0);
		mLayoutOverlayBottom.setTranslationY(0);
		mLayoutOverlayTop.setAlpha(1);
		mLayoutOverlayBottom.setAlpha(1);
		mOverlayState=OVERLAY_STATE_SHOW;
	}
	
	/**
	 * Builds one animator that changes translationY from y to y + distance and alpha from start to
	 * end together; the duration comes from the AnimatorSet it is played in.
	 */
	public ObjectAnimator createOverlayViewAnimation(View target,float y,float distance,float start,float end)
	{
		PropertyValuesHolder transAnim=PropertyValuesHolder.ofFloat("translationY",y,y+distance);
		PropertyValuesHolder alphaAnim=PropertyValuesHolder.ofFloat("alpha",start,end);
		return ObjectAnimator.ofPropertyValuesHolder(target,transAnim,alphaAnim);
	}
}
