/*
 * Runs a video preview screen. It puts a VideoView into the layout given to onCreateView, opens a
 * local file or a remote URL, and keeps a play/pause button, seek bar, time labels, cover image
 * and sliding top/bottom overlays in step with playback. A pool job builds the cover thumbnail and
 * then posts openURL to the main thread, where the prepared callback sizes the view, fills in the
 * durations and may start playback. Playback state lives in mCurrentState and overlay state in
 * mOverlayState; both are changed by click handlers, animator listeners and completion, while a
 * Timer posts progress refreshes during play. onCreateView must run before onViewCreated, and
 * onStop saves the position that onStart seeks back to.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.component.event.Observable;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.ui.component.VideoView;
import com.tencent.qqgamemi.srp.ui.component.dialog.ActionSheetDialog;
import com.tencent.qqgamemi.srp.ui.component.dialog.FloatActionSheetDialog;
import com.tencent.qqgamemi.srp.util.DateUtil;
import com.tencent.qqgamemi.srp.util.VideoThumbUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 视频预览
 */
public class PreviewUiLogic extends Observable implements MediaPlayer.OnCompletionListener, VideoView.MySizeChangeLinstener {
	private static final String TAG = "PreviewUiLogic";
	
	/** 延迟 */
    private static final int HIDE_VIDEO_COVER_DELAY = 1000;
	
	// preview mode
	/** 预览模式：录完视频预览 */
	public static final int PREVIEW_MODE_RECORD_RESULT = 1;
	/** 预览模式：视频播放 */
	public static final int PREVIEW_MODE_VIDEO_PLAYER = 2;
	/** 预览模式：云视频播放 */
	public static final int PREVIEW_MODE_CLOUD_VIDEO_PLAYER = 3;
	
	// player states
	private static final int STATE_NOT_SET = 0;
	/**
	 * Player state machine: STATE_NOT_SET holds only until the first onPrepared, which moves it to
	 * PLAY (autoplay) or STOP; clicks then move between STOP, PLAY and PAUSE, and completion
	 * returns to STOP.
	 */
	private static final int STATE_STOP = 1;
	private static final int STATE_PLAY = 2;
	private static final int STATE_PAUSE = 3;
	
	// overlay states
	private static final int OVERLAY_STATE_SHOW = 0;
	private static final int OVERLAY_STATE_HIDE = 1;
	/**
	 * The running values are set by the animator listeners while a slide is in progress;
	 * base-layout clicks made in these states are only logged.
	 */
	private static final int OVERLAY_STATE_SHOW_RUNNING = 3;
	private static final int OVERLAY_STATE_HIDE_RUNNING = 4;
	/**
	 * Starts as SHOW because the overlays are laid out visible; resetOverlayState forces it back
	 * to SHOW together with translation and alpha.
	 */
	private int mOverlayState = OVERLAY_STATE_SHOW;
	
	
	// message what
	private static final int MSG_WHAT_HIDE_OVERLAY = 1;
	/**
	 * Overlay show/hide goes through mMainHandler as messages, so it always runs on the main
	 * looper and a pending delayed hide can be removed.
	 */
	private static final int MSG_WHAT_SHOW_OVERLAY = 2;
	
	// handler
	private Handler mMainHandler;
	
	/**
	 * Progress refresh periods in milliseconds, picked by getPreferTimerPeriod from the video
	 * length; shorter videos refresh more often because one percent of the seek bar is a shorter
	 * span of time.
	 */
	private static final long UPDATE_PROGRESS_UI_PERIOD = 1000;
	private static final long UPDATE_PROGRESS_UI_PERIOD_MIDDLE_VIDEO = 500;
	private static final long UPDATE_PROGRESS_UI_PERIOD_SHORT_VIDEO = 200;
	/** 中视频时长 */
	private static final int MIDDLE_VIDEO_DURATION = 30 * 1000;
	/** 短视频时长 */
	private static final int SHORT_VIDEO_DURATION = 10 * 1000;
	
	/** 延迟跳转 */
	private static final int SEEK_DELAY = 1500;
	
	/** 隐藏上下层信息layout的时间 */
	private static final int TIME_SHOW_LAYOUT_OVERLAY = 5 * 1000;
	
	/**
	 * FRAGMENT means mContext is cast to Activity for orientation, finish and the warning sheet;
	 * DIALOG uses the floating sheet and dismissPreviewDialog instead.
	 */
	private UIMode mMode;
	private Context mContext;
	
	/** 播放的url */
	private String mUrl;
	
	/** 播放的容器 */
	private VideoView videoView;
	/**
	 * Root container; the VideoView is inserted into it and its padding letterboxes the video.
	 */
	private RelativeLayout layoutBase;
	/** 加载视频的状态条 */
	private ProgressBar mVideoLoading;
	/** 播放的进度条 */
	private SeekBar mSeekBar;
	/** 进度的值 */
	private int mProgress;
	/** 总播放时长 */
	private int mTotalTime;
	/** 已播放的时长 */
	private volatile int mPlayedTime;
	/** 播放的时长文本 */
	private TextView mPlayTimeView;
	/** 总时长文本 */
	private TextView mTotalTimeView;
	/** 封面图片（用于视频播放前显示） */
	private ImageView mVideoPreviewImg;
	
	/** 播放/暂停键 */
	private ImageView mBtnPlayPause;
	
	/** 上层信息layout */
	private ViewGroup mLayoutOverlayTop;
	/** 底层信息layout */
	private ViewGroup mLayoutOverlayBottom;
	
	/** 上下层信息layout的显示动画 */
	private AnimatorSet mLayoutOverlayAnimIn;
	/** 上下层信息layout的隐藏动画 */
	private AnimatorSet mLayoutOverlayAnimOut;
	
	/** 视频宽/高 */
	private int mVideoWidthFromThumb;
	/**
	 * Stays zero, like the width above, until the first onPrepared fills both from the player;
	 * once both are positive, later prepares skip adaptSurfaceViewSize.
	 */
	private int mVideoHeightFromThumb;
	
	/**
	 * Created on a pool thread in openVideoRunnable and shown on the main thread; it is recycled
	 * either by that thread when destruction happened during creation, or by
	 * destroyPreviewThumbnail.
	 */
	private Bitmap mPreviewBitmap;
	
	/**
	 * Volatile because the timer thread reads it for logging; it is written on the main thread.
	 */
	private volatile int mCurrentState = STATE_NOT_SET;
	/**
	 * Read from the bundle; PREVIEW_MODE_RECORD_RESULT sends cancel and back to the warning sheet
	 * instead of closing.
	 */
	private int mPreviewMode;
	
	/**
	 * Serialises seek calls.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Guards mPlayedTime, the saved position that survives onStop and onStart.
	 */
	private ReentrantReadWriteLock mPlayTimeLock = new ReentrantReadWriteLock();
	
	/** view是否已经创建 */
    boolean isCreated = false;
    
    /**
     * Set by onStop when playback had already finished, so onStart does not restore a position.
     */
    boolean mIsStopOnComplete = false;
    /**
     * Set by onCompletion and cleared by applyStart; onStop reads it to decide whether to keep or
     * zero the saved position.
     */
    boolean mIsPlayComplete = false;
    
    /**
     * Checked by the pool job and by the posted open action so that no work continues after
     * onDestroy.
     */
    private volatile boolean mDestroyed = false;
	
	/**
	 * 创建预览逻辑
	 */
	public PreviewUiLogic(Context context, UIMode mode) {
		super("srp.preview");
		// The handler is bound to the main looper, so messages sent from any thread run the
		// overlay code on the UI thread; only the two overlay messages are consumed.
		mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WHAT_HIDE_OVERLAY:
					hideLayoutOverlay();
					return true;
					
				case MSG_WHAT_SHOW_OVERLAY:
					showLayoutOverlay();
					return true;
					
				default:
					return false;
				}
			}
		});
		
		mContext = context;
		mMode = mode;
	}

    /** 是否自动播放 */
    private boolean mAutoPlay = false;
    
    /**
	 * 创建预览过程的view
	 */
	void onCreateView(View view, Bundle savedInstanceState) {
		// Finds the views and creates the VideoView that onViewCreated and every later step use.
		initViews(view);
	}
	
	/**
	 * The isCreated guard runs argument parsing, button setup and the thumbnail/open job once per
	 * instance; later calls, for example when the view is rebuilt, only reset the cover, progress
	 * and overlays.
	 */
	void onViewCreated(Bundle bundle, View view, Bundle savedInstanceState) {
		/** 初始化数据 */
		if(!isCreated) {
			initArgs(bundle);
			initData(view);
			asyncCreateVideoThumb();
			
			mIsPlayComplete = false;
			mIsStopOnComplete = false;
			
			isCreated = true;
		}
		// This resets the seek bar to zero even on re-creation; onStart afterwards seeks to the
		// saved position.
		restoreVideoCover();
		resetOverlayState();
		requestShowLayoutOverlay();
	}
	
	/**
	 * Seeks SEEK_DELAY ms before the saved position when that position is larger than the delay:
	 * saved 5000 gives 3500, saved 1200 stays 1200, and 0 does nothing. The seek bar, label and
	 * saved value are then set to the new position.
	 */
	private void seekToLastPosition() {
		int lastPos = getCachedPlayedTime();
		if (lastPos > 0) {
			if (lastPos > SEEK_DELAY) {
				lastPos = lastPos - SEEK_DELAY;
			}
			try {
				seek(lastPos);
				refreshPlayProgress(lastPos);
				updatePlayedTime(lastPos);
			} catch (Exception e) {
				// A failed seek is only logged; the saved position is left as it was.
				LogUtil.w(TAG, "onViewCreated seek error.[" + lastPos + "]");
			}
		}
	}
	
	/**
	 * Skips restoring when the last stop came after playback had completed, so the video starts
	 * again from zero.
	 */
	public void onStart() {
		if (!mIsStopOnComplete) {
			seekToLastPosition();
		}
	}
	
	/**
	 * Returns 0 for any non-positive stored value, so callers can test the result with > 0.
	 */
	private int getCachedPlayedTime() {
		int ret = 0;
		try {
			mPlayTimeLock.readLock().lock();
			if (mPlayedTime > 0) {
				ret = mPlayedTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = 0;
		} finally {
			mPlayTimeLock.readLock().unlock();
		}
		return ret;
	}
	
	/**
	 * Uses the write lock so a concurrent getCachedPlayedTime never reads while it is being set.
	 */
	private void updatePlayedTime(int time) {
		try {
			mPlayTimeLock.writeLock().lock();
			mPlayedTime = time;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mPlayTimeLock.writeLock().unlock();
		}
	}
	
	/**
	 * 停止视频
	 */
	void onStop() {
		// Pausing first stops the position from moving before it is read and saved.
		if(mCurrentState == STATE_PLAY) {
			pause();
		}
		//记录播放时间
		int played = getPlayedTime();
		updatePlayedTime(played);
		
		// After completion the saved position is zeroed and the flag set, so onStart will not seek
		// back to the end.
		if(mIsPlayComplete) {
		    mIsStopOnComplete = true;
		    updatePlayedTime(0);
		} else {
		    mIsStopOnComplete = false;
		}
		
		LogUtil.i(TAG, "onStop called.mPlayedTime=" + played);
		// Removing pending overlay messages keeps animations from running on a stopped screen.
		mMainHandler.removeMessages(MSG_WHAT_HIDE_OVERLAY);
		mMainHandler.removeMessages(MSG_WHAT_SHOW_OVERLAY);
	}
	
	void onDestroy() {
		LogUtil.i(TAG, "onDestroy called.");
		// The flag is set before anything else so the pool job and posted actions bail out;
		// removing all callbacks also drops a pending cover hide and queued progress refreshes.
		mDestroyed = true;
		mMainHandler.removeCallbacksAndMessages(null);
		exit();
		destroyPreviewThumbnail();
	}
	
	/** 初始化參數 */
	private void initArgs(Bundle bundle) {
		// A null bundle leaves mUrl null; checkVideoExist then returns false and the remote branch
		// skips openURL because the URL is empty.
		if(bundle != null) {
			mUrl = bundle.getString(ARGS_VIDEO_URL);
			mAutoPlay = bundle.getBoolean(ARGS_AUTO_PLAY);
			mPreviewMode = bundle.getInt(ARGS_PREVIEW_MODE);
			// Resetting to NOT_SET lets the first onPrepared choose between autoplay and STOP.
			mCurrentState =  STATE_NOT_SET;
			
			LogUtil.i(TAG, "initArgs[mUrl:" + mUrl + " |mAutoPlay:" + mAutoPlay + "|mPreviewMode:" + mPreviewMode + "]");
		}
	}
	
	/** 初始化視圖 */
	private void initViews(View view) {
		layoutBase = (RelativeLayout)view.findViewById(R.id.layoutBase);
		layoutBase.setOnClickListener(playBtnListener);
		
		// The VideoView is made only once and inserted at child index 1, so children after it in
		// the layout draw above it.
		if (videoView == null) {
			videoView = new VideoView(mContext);
			videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
			layoutBase.addView(videoView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		layoutBase.setClickable(true);
		// While playing, a tap toggles the overlays, and showing them also schedules an automatic
		// hide after TIME_SHOW_LAYOUT_OVERLAY. While stopped or paused, a tap only shows them.
		// Taps during a slide animation and taps in STATE_NOT_SET change nothing.
		layoutBase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "layoutbase onclick called. curState=" + mCurrentState
						+ ", overlayState=" + mOverlayState);
				if(mCurrentState == STATE_PLAY) {
					if(mOverlayState == OVERLAY_STATE_SHOW) {
						requestHideLayoutOverlay();
					} else if (mOverlayState == OVERLAY_STATE_HIDE) {
						requestShowLayoutOverlay();
						requestHideLayoutOverlayDelayed();
					} else if(mOverlayState == OVERLAY_STATE_SHOW_RUNNING || mOverlayState == OVERLAY_STATE_HIDE_RUNNING) {
				        LogUtil.i(TAG, "layoutbase clicked play state, overlay state is "
				                + (mOverlayState == OVERLAY_STATE_SHOW_RUNNING ? " show running" : " hide running"));
					}
				} else if (mCurrentState == STATE_STOP || mCurrentState == STATE_PAUSE) {
					if(mOverlayState == OVERLAY_STATE_SHOW_RUNNING || mOverlayState == OVERLAY_STATE_HIDE_RUNNING) {
	                    LogUtil.i(TAG, "layoutbase clicked pause or stop state, overlay state is "
	                            + (mOverlayState == OVERLAY_STATE_SHOW_RUNNING ? " show running" : " hide running"));
					} else {
					    requestShowLayoutOverlay();
					}
				}
			}
		});
		
		mVideoLoading = (ProgressBar) view.findViewById(R.id.video_loading);
		// The spinner stays visible until onPrepared hides it.
		mVideoLoading.setVisibility(View.VISIBLE);
		
		mLayoutOverlayTop = (ViewGroup) view.findViewById(R.id.preview_overlay_top);
		mLayoutOverlayBottom = (ViewGroup) view.findViewById(R.id.preview_overlay_bottom);
		
		mPlayTimeView = (TextView)view.findViewById(R.id.play_playtime);
		mTotalTimeView = (TextView)view.findViewById(R.id.total_playtime);
		
		mSeekBar = (SeekBar) view.findViewById(R.id.video_seek_bar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Converts the percent into a time, e.g. mTotalTime 60000 and mProgress 25 give
				// 15000. mProgress holds the value at touch start or the last user change.
				int destTime = (int) (mTotalTime * (mProgress*1.0f/100));
				seek(destTime);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mProgress = seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					mProgress = progress;
				}
				// Runs for every progress change, including timer updates, so the label shows the
				// percent-rounded time: with 60000 total, progress 26 gives 15600, shown as 15
				// seconds after integer division.
				int playTime = (int) (mTotalTime * (progress*1.0f/100));
				mPlayTimeView.setText(String.valueOf(DateUtil.getVideoRecordDuration(playTime / 1000)));
			}
		});
		
		mVideoPreviewImg = (ImageView)view.findViewById(R.id.video_preview_img);
		
		mBtnPlayPause = (ImageView)view.findViewById(R.id.btn_play_pause);
		mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
		mBtnPlayPause.setClickable(true);
		mBtnPlayPause.setOnClickListener(playBtnListener);
	}
	
	/** 初始化数据 */
	private void initData(View view) {
		// The ok button is always hidden; only the cancel button leads anywhere, through
		// clkListener.
		View cancelBtn = view.findViewById(R.id.cancel_button);
		View okBtn = view.findViewById(R.id.ok_button);
		okBtn.setVisibility(View.GONE);
		
		cancelBtn.setOnClickListener(clkListener);
		okBtn.setOnClickListener(clkListener);
		
		if (mPreviewMode == PREVIEW_MODE_CLOUD_VIDEO_PLAYER) {
			okBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Built lazily on first show or hide because the overlay heights are known only after layout,
	 * then cached, so later size changes keep the old distances. For a top height of 120, out
	 * moves 0 to -120 and in moves -120 to 0; the bottom overlay mirrors this downward by its own
	 * height. Alpha fades between 1 and 0 in both.
	 */
	private void initOverlayAnimation() {
		if (mLayoutOverlayAnimOut != null && mLayoutOverlayAnimIn != null) {
			return;
		}
		
		int topHeight = mLayoutOverlayTop.getHeight();
		float topY = 0.f;
		float topDeltaY = -(topHeight);
		
		ObjectAnimator animTopOut = createOverlayViewAnimation(
				mLayoutOverlayTop, topY, topDeltaY, 1.0f, 0.0f);
		ObjectAnimator animTopIn = createOverlayViewAnimation(
				mLayoutOverlayTop, (topY + topDeltaY), -topDeltaY, 0.0f, 1.0f);
		
		LogUtil.i(TAG, "initOverlayAnimation topY=" + mLayoutOverlayTop.getY()
				+ ", topHeight=" + topHeight);
		
		// bottomY is only logged; the bottom animations start from translation 0, not from this
		// position.
		float bottomY = mLayoutOverlayBottom.getY();
		int bottomHeight = mLayoutOverlayBottom.getHeight();
		float bottomDeltaY = +bottomHeight;
		
		ObjectAnimator animBottomOut = createOverlayViewAnimation(
				mLayoutOverlayBottom, 0.f, bottomDeltaY, 1.0f, 0.0f);
		ObjectAnimator animBottomIn = createOverlayViewAnimation(
				mLayoutOverlayBottom, bottomDeltaY, -bottomDeltaY,
				0.0f, 1.0f);
		
		LogUtil.i(TAG, "initOverlayAnimation bottomY=" + bottomY
				+ ", bottomHeight=" + bottomHeight);

		mLayoutOverlayAnimOut = new AnimatorSet();
		// Both sets run for 100 ms, and their children play together.
		mLayoutOverlayAnimOut.setDuration(100);

		// 同时执行的动画
		mLayoutOverlayAnimOut.playTogether(animTopOut, animBottomOut);
		mLayoutOverlayAnimOut.addListener(new AnimatorListenerAdapter() {

			// Cancelling a running set still fires onAnimationEnd, so a cancelled set writes its
			// end state just before the new set's start writes its running state.
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mOverlayState = OVERLAY_STATE_HIDE_RUNNING;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mOverlayState = OVERLAY_STATE_HIDE;
			}
		});

		mLayoutOverlayAnimIn = new AnimatorSet();
		mLayoutOverlayAnimIn.setDuration(100);
		// 同时执行的动画：viewTop.y+deltaY;viewBottom.y-deltaY
		mLayoutOverlayAnimIn.playTogether(animTopIn, animBottomIn);

		mLayoutOverlayAnimIn.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mOverlayState = OVERLAY_STATE_SHOW_RUNNING;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mOverlayState = OVERLAY_STATE_SHOW;
			}
		});
	}
	
	/**
	 * Clearing the completion flag lets a later onStop save the real position instead of zero.
	 */
	private void applyStart() {
		start();
		if (mBtnPlayPause != null) {
			mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_pause));
		}
		
		mIsPlayComplete = false;
	}
	
	private void applyPause() {
		pause();
		if (mBtnPlayPause != null) {
			mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
		}
	}
	
	/**
	 * Thumbnail decoding and the file check run off the main thread; the open step is always
	 * posted back to it.
	 */
	private void asyncCreateVideoThumb() {
		ThreadPool.getInstance().submit(new ThreadPool.Job<Void>() {

			@Override
			public Void run(ThreadPool.JobContext jc) {
				openVideoRunnable();
				return null;
			}
		});
	}
	
	/**
	 * Runs on a pool thread. For an existing local file it builds the thumbnail once (kept for
	 * reopening after a configuration change), stops if destroyed meanwhile, posts the image, then
	 * posts the open. Any other URL is treated as remote and opened without a cover unless it is
	 * empty.
	 */
	private void openVideoRunnable() {
		Runnable action;
		if (checkVideoExist()) {// 检查本地视频文件是否存在
			 if (mPreviewBitmap == null) {
				 mPreviewBitmap = createPreviewThumbnail();
			 }
			 if (mDestroyed) {
				 Bitmap bitmap = mPreviewBitmap;
				 mPreviewBitmap = null;
				 if (bitmap != null && !bitmap.isRecycled()) {
					 bitmap.recycle();
				 }
				 return;
			 }
			 
			 if (mVideoPreviewImg != null) {
				 mMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mPreviewBitmap != null) {
							mVideoPreviewImg.setImageBitmap(mPreviewBitmap);
						}
					}
				});
			 }
			 
			 action = new Runnable() {
				@Override
				public void run() {
					if (mDestroyed) {
						return;
					}
					openURL(mUrl);
				}
			};
		} else {
			LogUtil.i(TAG, "video not exists --> " + mUrl);
			action = new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG, "cloudVideoOpen=" + mUrl);
					if (!TextUtils.isEmpty(mUrl)) {
						openURL(mUrl);
					}
				}
			};
		}
		mMainHandler.post(action);
	}
	
	/** 获取封面图片 */
	private Bitmap createPreviewThumbnail() {
		return VideoThumbUtil.createVideoThumbnail(mUrl, 1);
	}
	
	/** 销毁封面图片 */
	private void destroyPreviewThumbnail() {
	    // The image view is cleared before the bitmap is recycled so the view never draws a
	    // recycled bitmap.
	    mVideoPreviewImg.setImageBitmap(null);
		if (mPreviewBitmap != null && !mPreviewBitmap.isRecycled()) {
		    mPreviewBitmap.recycle();
		    mPreviewBitmap = null;
		}
	}
	
	// hide video cover to show video playing
	private void hideVideoCover() {
		// Delayed so the cover stays until frames are likely drawn; the rendering-start info
		// callback may hide it sooner.
		mMainHandler.postDelayed(mHideVideoCoverRunnable, HIDE_VIDEO_COVER_DELAY);
	}
	
	// hide bottom/top overlay layout
	private void hideLayoutOverlay() {
		// Returns early when already hidden. Both sets are cancelled before out starts, and
		// because out has fixed start values, an interrupted show jumps back to the fully visible
		// position first.
		if(mOverlayState == OVERLAY_STATE_HIDE) {
			return;
		}
		
		initOverlayAnimation();
		if (mLayoutOverlayAnimIn != null && mLayoutOverlayAnimIn.isRunning()) {
			mLayoutOverlayAnimIn.cancel();
		}

		if (mLayoutOverlayAnimOut != null && mLayoutOverlayAnimOut.isRunning()) {
			mLayoutOverlayAnimOut.cancel();
		}
		mLayoutOverlayAnimOut.start();
	}
	
	// show top/bottom overlay layout
	private void showLayoutOverlay() {
		// Mirror of hideLayoutOverlay: no-op when shown; otherwise in restarts from its fixed
		// hidden starting values.
		if (mOverlayState == OVERLAY_STATE_SHOW) {
			return;
		}
		
		initOverlayAnimation();
		if (mLayoutOverlayAnimOut != null && mLayoutOverlayAnimOut.isRunning()) {
			mLayoutOverlayAnimOut.cancel();
		}

		if (mLayoutOverlayAnimIn != null && mLayoutOverlayAnimIn.isRunning()) {
			mLayoutOverlayAnimIn.cancel();
		}
		mLayoutOverlayAnimIn.start();
	}
	
	//request to show top/bottom overlay layout
	private void requestShowLayoutOverlay() {
		// A pending delayed hide is dropped so it cannot fire right after the overlays appear;
		// callers that want auto-hide schedule it again.
		if (mMainHandler.hasMessages(MSG_WHAT_HIDE_OVERLAY)) {
			mMainHandler.removeMessages(MSG_WHAT_HIDE_OVERLAY);
		}
		
		mMainHandler.sendEmptyMessage(MSG_WHAT_SHOW_OVERLAY);
	}
	
	private void requestHideLayoutOverlayDelayed() {
		// Hides after TIME_SHOW_LAYOUT_OVERLAY, i.e. 5 seconds.
		mMainHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_OVERLAY, TIME_SHOW_LAYOUT_OVERLAY);
	}
	
	private void requestHideLayoutOverlay() {
		mMainHandler.sendEmptyMessage(MSG_WHAT_HIDE_OVERLAY);
	}
	
	/** 显示封面图片并重置播放进度 */
	private void restoreVideoCover() {
		// Shows the cover and sets the seek bar and label to zero; onViewCreated calls it every
		// time.
		mVideoPreviewImg.setVisibility(View.VISIBLE);
		mSeekBar.setProgress(0);
		mPlayTimeView.setText(DateUtil.getVideoRecordDuration(0));
	}
	
	/**
	 * Any earlier timer and task are cancelled so only one schedule runs. The task runs on the
	 * timer thread and only posts a refresh to the main thread; the flag is checked again there
	 * because stopTimeCount may run between posting and running.
	 */
	private void startTimeCount() {
		LogUtil.i(TAG, "startTimeCount called.");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		
		long timerPeriod = getPreferTimerPeriod();
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				Log.i(TAG, "mTimer schedule run. timerRunning: " + mIsTimerRunning + ", curState: " + mCurrentState);
				if(!mIsTimerRunning) {
					return;		//donot post any updatetime message
				}
				Log.i(TAG, "mTimer request refresh play progress");
				mMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mIsTimerRunning) {
							refreshPlayProgress();
						} 
					}
				});
			}
		};
		
		//定时刷新播放进度
		mTimer.scheduleAtFixedRate(mTimerTask, 0, timerPeriod);
		mIsTimerRunning = true;
	}
	
	/** 获取更新progress的时间 */
	private long getPreferTimerPeriod() {
		long period = UPDATE_PROGRESS_UI_PERIOD;
		int totalTime = getTotalTime();
		
		if (totalTime > 0) {
			if (totalTime < SHORT_VIDEO_DURATION) {
				LogUtil.i(TAG, "video duration less than "
						+ SHORT_VIDEO_DURATION);
				period = UPDATE_PROGRESS_UI_PERIOD_SHORT_VIDEO;
			} else if (totalTime < MIDDLE_VIDEO_DURATION) {
				LogUtil.i(TAG, "video duration less than "
						+ MIDDLE_VIDEO_DURATION);
				period = UPDATE_PROGRESS_UI_PERIOD_MIDDLE_VIDEO;
			}
		}
		return period;
	}
	
	/** 刷新播放进度 */
	private void refreshPlayProgress() {
		int playTime = getPlayedTime();
		refreshPlayProgress(playTime);
	}
	
	/** 刷新播放进度 */
	private void refreshPlayProgress(int playTime) {
		// A zero total is skipped, avoiding division by zero. The percent rounds up, e.g. 1 ms of
		// 60000 is 1 and 15600 of 60000 is 26; the label shows whole seconds.
		if(mTotalTime != 0) {
			int progress = (int)Math.ceil(playTime * 1.0 / (mTotalTime * 1.0) * 100.0);
			mSeekBar.setProgress(progress);
			if (mPlayTimeView != null) {
				mPlayTimeView.setText(DateUtil.getVideoRecordDuration(playTime / 1000));
			}
		}
	}
	
	/**
	 * Clearing the flag makes refreshes that were already posted do nothing.
	 */
	private void stopTimeCount() {
		if(mTimer != null) {
			try {
				mTimer.cancel();
				LogUtil.i(TAG, "timer cancel called.");
				mIsTimerRunning = false;
				mTimer = null;
			} catch (Exception e) {
			}
		}
		
		if( mTimerTask != null) {
			try {
				mTimerTask.cancel();
				LogUtil.i(TAG, "timer task cancel called.");
				mTimerTask = null;
			} catch (Exception e) {
			}
		}
	}
	
	/** 按视频宽高比设置播放布局的padding，避免图像拉伸 */
	private void adaptSurfaceViewSize(int videoWidth, int videoHeight) {
		// 屏幕尺寸
		int screenWidth = layoutBase.getMeasuredWidth();
		int screenHeight = layoutBase.getMeasuredHeight();

		float videoHeightF = videoHeight * 1.0f;
		float videoWidthF = videoWidth * 1.0f;

		// 按宽等比缩放，上下留白
		int deltaHeight = (screenHeight - (int) (videoHeightF / videoWidthF * screenWidth)) / 2;

		if (deltaHeight >= 0) {
			layoutBase.setPadding(0, deltaHeight, 0, deltaHeight);
		} else {
			// 否则按高等比缩放，左右留白
			int deltaWidth = (screenWidth - (int) (videoWidthF / videoHeightF * screenHeight)) / 2;
			layoutBase.setPadding(deltaWidth, 0, deltaWidth, 0);
		}
	}
	
	/** 检查视频文件是否存在 */
	private boolean checkVideoExist() {
		// Treats mUrl as a file path, so it returns false for a null or empty value and for any
		// string naming no existing file, such as a network URL.
		boolean bExists = false;
		if(!TextUtils.isEmpty(mUrl)) {
			bExists = new File(mUrl).exists();
		}
		return bExists;
	}
	
	/**
	 * Replaced on every startTimeCount and nulled by stopTimeCount.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/** timer task状态flag */
	private volatile boolean mIsTimerRunning = false;

	/**
	 * Has no effect until the player is prepared; the state changes to PLAY only when playback
	 * starts.
	 */
	public void start() {
		if (videoView.isPrepared()) {
			videoView.start();
			startTimeCount();
			mCurrentState = STATE_PLAY; 
		}
	}

	/**
	 * Unlike pause, this zeroes the saved position.
	 */
	public void stop() {
		videoView.stop();
		updatePlayedTime(0);
		stopTimeCount();
		mCurrentState = STATE_STOP;
	}

	/**
	 * Stops the timer and releases playback; used by onDestroy and the discard button.
	 */
	public void exit() {
		stopTimeCount();
		videoView.stopPlayback();
	}

	public void pause() {
		stopTimeCount();
		videoView.pause();
		mCurrentState = STATE_PAUSE;
	}

	/**
	 * Callers pass positions in the same units as getTotalTime, which the rest of this class
	 * treats as milliseconds.
	 */
	public void seek(int micSecond) {
		lock.lock();
		videoView.seekTo(micSecond);
		lock.unlock();
	}

	/**
	 * 获取当前播放的时间.
	 */
	public int getPlayedTime() {
		return videoView.getCurrentPosition();
	}

	/**
	 * 获取总的播放时间.
	 */
	public int getTotalTime() {
		return videoView.getDuration();
	}

	/**
	 * 获取视频宽、高.
	 */
	public int[] getVideoSize() {
		// Returns a new width/height array on each call.
		return new int[] { videoView.getVideoWidth(), videoView.getVideoHeight() };
	}

	public void setVideoCanvasSize(int width, int height) {
		videoView.setVideoScale(width, height);
	}
	
	/**
	 * Only FRAGMENT mode has an Activity context to change.
	 */
	private void setRequestedOrientation(int orientation) {
		if (mMode == UIMode.FRAGMENT) {
			((Activity) mContext).setRequestedOrientation(orientation);
		}
	}
	
	/**
	 * Compares the plugin's current screen orientation with the video shape: a wide video in
	 * portrait asks for landscape, and a tall video in landscape asks for portrait. True makes
	 * onPrepared skip the rest; when onConfigurationChanged reopens the video, the shapes match
	 * and the next prepare does the sizing.
	 */
	private boolean changeOrientationIfNesscery(int videoWidth, int videoHeight) {
		boolean ret = false;
		if (mMode == UIMode.FRAGMENT) {
			Resources r = SCRPlugin.getInstance().getResources();
			if (r != null) {
				int screenOrientation = r.getConfiguration().orientation;
				switch (screenOrientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (videoWidth > videoHeight) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						ret = true;
					}
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if (videoHeight > videoWidth) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						ret = true;
					}
					break;
				}
			}
		}
		return ret;
	}

	public void openURL(String url) {
		LogUtil.i(TAG, "openURL url=" + url);
		// Listeners are set before setVideoPath so no callback from the new source is missed; they
		// touch views, so this runs on the main thread.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil.i(TAG, "onPrepared called.");
				mVideoLoading.setVisibility(View.GONE);
				int videoWidth = mp.getVideoWidth();
				int videoHeight = mp.getVideoHeight();

				if (changeOrientationIfNesscery(videoWidth, videoHeight)) {

				} else {
					/** 适配视频显示 */
					if (Build.VERSION.SDK_INT <= 4) {
						adaptSurfaceViewSize(videoWidth, videoHeight);
					} else {
						if (mVideoWidthFromThumb <= 0
								|| mVideoHeightFromThumb <= 0) { // 尚未记录宽/高时，使用video的宽/高
							mVideoWidthFromThumb = videoWidth;
							mVideoHeightFromThumb = videoHeight;
							adaptSurfaceViewSize(mVideoWidthFromThumb,
									mVideoHeightFromThumb);
						}
					}

					// Cached for the seek bar maths and onCompletion.
					mTotalTime = getTotalTime();
					// Prefers the saved position and falls back to the player's own position on
					// first entry.
					int cachedPlayedTime = getCachedPlayedTime();
					//第一次进入，缓存播放时间不存在时，取当前播放时间
					if (cachedPlayedTime <= 0) {
						cachedPlayedTime = getPlayedTime();
					}
					if (cachedPlayedTime > 0) {
						refreshPlayProgress(cachedPlayedTime);
					}
					mTotalTimeView.setText(DateUtil
							.getVideoRecordDuration(mTotalTime / 1000));
					
					//初次进入，播放状态为NOT_SET，如果自动播放为true，自动开始播放
					if (mCurrentState == STATE_NOT_SET && mAutoPlay) {
						applyStart();
						requestHideLayoutOverlayDelayed();
					} else {
						if (mCurrentState == STATE_NOT_SET) {
							mCurrentState = STATE_STOP;
						}
						mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
					}
				}
			}
		});

		videoView.setOnInfo(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// When the first frame renders, the black background and the cover are removed at
				// once.
				if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					LogUtil.i(TAG, "onInfo video rendering start");
					
					videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
					//视频帧开始渲染的时候，取消掉封面图片
					mVideoPreviewImg.setVisibility(View.GONE);
					return true;
				}
				return false;
			}
		});
		videoView.setOnCompletionListener(this);
		videoView.setMySizeChangeLinstener(this);
		videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				LogUtil.i(TAG, "onSeekComplete, currentPosition=" + videoView.getCurrentPosition());
			}
		});
		videoView.setVideoPath(url);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		// Pauses, swaps in a fresh VideoView at the same index and reruns the open job; the
		// existing thumbnail is reused and mCurrentState is kept, so autoplay does not repeat.
		if(videoView != null) {
			if (mCurrentState == STATE_PLAY) {
				applyPause();
			}
			layoutBase.removeView(videoView);
			videoView = new VideoView(mContext);
			videoView.setBackgroundColor(mContext.getResources().getColor(android.R.color.black));
			layoutBase.addView(videoView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			asyncCreateVideoThumb();
		}
	}

	/**
	 *视频播放结束事件回调
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks the end: saves and shows the full duration (100 percent), stops the timer and
		// shows the overlays with no auto-hide.
		LogUtil.d(TAG, "onCompletion");
		mCurrentState = STATE_STOP;
		mIsPlayComplete = true;
		
		stopTimeCount();
		updatePlayedTime(mTotalTime);
		refreshPlayProgress(mTotalTime);
		
		if (mBtnPlayPause != null) {
			mBtnPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_play));
		}
		requestShowLayoutOverlay();
	}

	/** 播放 控制按钮监听 */
	private View.OnClickListener playBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// STOP and PAUSE start playback and schedule the cover hide and overlay auto-hide;
			// PLAY pauses and leaves the overlays shown; STATE_NOT_SET, before prepare, is
			// ignored.
			LogUtil.i(TAG, "play pause button clicked. curState=" + mCurrentState);
			checkVideoExist();
			switch (mCurrentState) {
			case STATE_STOP:
				applyStart();
				hideVideoCover();
				requestShowLayoutOverlay();
				requestHideLayoutOverlayDelayed();
				break;
			case STATE_PLAY:
				applyPause();
				requestShowLayoutOverlay();
				break;
			case STATE_PAUSE:
				applyStart();
				hideVideoCover();
				requestShowLayoutOverlay();
				requestHideLayoutOverlayDelayed();
				break;
			default:
				break;
			}
		}
	};

	/** 隐藏视频封面 */
	private Runnable mHideVideoCoverRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the main handler after HIDE_VIDEO_COVER_DELAY; onDestroy removes it if still
			// pending.
			if (mVideoPreviewImg.getVisibility() != View.GONE) {
				mVideoPreviewImg.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void OnMyVideoSizeChanged() {
		LogUtil.d(TAG, "OnMyVideoSizeChanged");
	}
	
	/**
	 * ok/cancel按钮监听
	 */
	private View.OnClickListener clkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/* 点击cancel按钮时先暂停播放 */
			if (v.getId() == R.id.cancel_button) {
				applyPause();
				if (mPreviewMode == PREVIEW_MODE_RECORD_RESULT) {// 完成录制后的预览
					showPreviewWarningDialog();
				} else {// 播放录制视频、云视频
					finish();
				}
			}
		}
	};
	
	/**
	 * 重置上下层信息layout为显示状态
	 */
	private void resetOverlayState() {
		// Writes the end values of the show animation directly, so a rebuilt view starts with
		// visible overlays and no animation.
		mLayoutOverlayTop.setTranslationY(0.f);
		mLayoutOverlayBottom.setTranslationY(0.f);
		mLayoutOverlayTop.setAlpha(1.0f);
		mLayoutOverlayBottom.setAlpha(1.0f);
		mOverlayState = OVERLAY_STATE_SHOW;
	}

	private void finish() {
		// FRAGMENT finishes the Activity and then calls broughtToFront on the plugin's float view
		// manager; DIALOG calls dismissPreviewDialog on SrpUIController.
		if (mMode == UIMode.FRAGMENT) {
			((Activity) mContext).finish();
			SCRPlugin.getInstance().getFloatViewManager().broughtToFront();
		} else if (mMode == UIMode.DIALOG) {
			SrpUIController.getInstance().dismissPreviewDialog();
		}
	}

	/**
	 * 预览警告框
	 */
	private void showPreviewWarningDialog() {
		final ActionSheetDialog actionSheetDialog;

		// FRAGMENT uses the Activity-based sheet; other modes use FloatActionSheetDialog with the
		// plain Context.
		if (mMode == UIMode.FRAGMENT) {
			actionSheetDialog = new ActionSheetDialog((Activity) mContext);
		} else {
			actionSheetDialog = new FloatActionSheetDialog(mContext);
		}
		actionSheetDialog.addButton("\u653e\u5f03\u8be5\u89c6\u9891",
				1,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The one button dismisses the sheet, notifies, releases the player and
						// closes; dismissing the sheet any other way leaves the preview paused and
						// open.
						actionSheetDialog.dismiss();
						notifyNormal(2);
						exit();
						finish();
					}
				});
		actionSheetDialog.show();
	}
	
	/**
	 * 返回键处理
	 */
	public boolean onBackPressed() {
		// Returning true consumes back in record-result mode; other modes return false so the host
		// handles it.
		if (mPreviewMode == PREVIEW_MODE_RECORD_RESULT) {
			showPreviewWarningDialog();
			return true;
		}
		return false;
	}
	
	enum UIMode {
		DIALOG, FRAGMENT
	}
	
	/**
	 * Bundle keys read by initArgs; a missing auto_play reads as false, and a missing preview_mode
	 * reads as 0, which matches no mode, so cancel closes directly.
	 */
	public static final String ARGS_PREVIEW_MODE = "preview_mode";
	public static final String ARGS_VIDEO_URL = "video_url";
	public static final String ARGS_AUTO_PLAY = "auto_play";
	
	public ObjectAnimator createOverlayViewAnimation(View v,
			float initialY, float deltaY, float initialAlpha, float targetAlpha) {
		// Animates translationY from initialY to initialY + deltaY together with alpha; the
		// duration comes from the AnimatorSet that plays it.
		PropertyValuesHolder translateAnim = PropertyValuesHolder.ofFloat(
				"translationY", initialY, (initialY + deltaY));
		PropertyValuesHolder alphaAnim = PropertyValuesHolder.ofFloat("alpha",
				initialAlpha, targetAlpha);
		ObjectAnimator overlayAnim = ObjectAnimator.ofPropertyValuesHolder(v,
				translateAnim, alphaAnim);
		return overlayAnim;
	}
}
