/*
 * A SurfaceView that plays one URI through a MediaPlayer and implements MediaPlayerControl, so a
 * MediaController can drive it. The player is built only once both a URI and a live surface exist:
 * setVideoURI and surfaceCreated each call openVideo, which replaces any old player and prepares
 * it asynchronously. Until the prepared flag is set, start and seekTo only record
 * startWhenPrepared and seekWhenPrepared. These are applied in onPrepared, or in surfaceChanged
 * once the surface matches the video size. Internal listeners wrap the player's callbacks, update
 * this state and then forward to the caller's listeners, and destroying the surface releases the
 * player.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.tencent.component.utils.log.Logger;

import java.io.IOException;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl  {
	
	/**
	 * Called each time the player reports a new video size, before the holder's fixed size is set.
	 */
	private SizeChangeListener sizeChangeListener;
	public Context context;
	
	private Uri videoUri;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private int bufferPercent;
    /**
     * Duration in ms, cached after the first positive read; -1 means unknown.
     */
    private int cachedDuration;
    
    private SurfaceHolder surfaceHolder = null;
    public MediaPlayer mediaPlayer = null;
    private MediaController mediaController;
    public MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnInfoListener infoListener;
    
    /**
     * Set when start() is called before the player is ready; cleared once playback actually
     * starts.
     */
    private boolean startWhenPrepared;
    private boolean prepared;
    /**
     * Position in ms to seek to once prepared; 0 means no seek is pending.
     */
    private int seekWhenPrepared;
    
    public VideoView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, then sets the context and calls
        // initVideoView here as well.
        this(context, attrs, 0);
        this.context = context;
        initVideoView();
    }
	
	
	public VideoView(Context context) {
        super(context);
        this.context = context;
        initVideoView();
    }
	   
   public VideoView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   this.context = context;
       initVideoView();
   }
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the video size only
        // for UNSPECIFIED; e.g. AT_MOST 1080 gives a width of 1080 whatever the video, and
        // UNSPECIFIED before any size report gives 0.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void initVideoView() {   
        videoWidth = 0;
        videoHeight = 0;
        // Through this callback surfaceHolder is set and openVideo is triggered once the surface
        // exists.
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public boolean setVideoPath(String path) {
        return setVideoURI(Uri.parse(path));
    }

    public boolean setVideoURI(Uri uri) {
        videoUri = uri;
        // A new URI drops any start or seek requested for the previous one.
        startWhenPrepared = false;
        seekWhenPrepared = 0;
        boolean ret = openVideo();
        // Layout is requested because the video dimensions feed onMeasure.
        requestLayout();
        invalidate();
        return ret;
    }
    
    public void release() {
    	// Unlike stopPlayback, this leaves the prepared flag as it is.
    	if (mediaPlayer != null) {
    		mediaPlayer.stop();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }
    
    /**
     * Stops at the start of the clip; start() plays it again from there.
     */
    public void stop() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Rewinds to 0 while keeping the player prepared, so a later start() plays at once.
            mediaPlayer.seekTo(0);
        }
        startWhenPrepared = false;
    }

    /**
     * Ends playback for good: the player is released and a new setVideoPath is needed.
     */
    public void stopPlayback() {
        release();
        prepared = false;
        startWhenPrepared = false;
    }

    /**
     * Sizes the view to width x height pixels.
     */
    public void setVideoScale(int width, int height) {
        // getLayoutParams must return non-null here, so the view needs layout params already, e.g.
        // from being added to a parent.
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    private boolean openVideo() {
    	boolean ret = true;
    	
		Log.d("zate","VV openVideo in");
    	
        // Nothing to open yet; not treated as a failure
        if (videoUri == null || surfaceHolder == null) {
            // Returning true lets setVideoURI succeed before the surface exists; surfaceCreated
            // opens the video later with the stored URI.
            return true;
        }
        {
            // Broadcasts a pause command on the music-service command action, so other music
            // pauses before this video plays.
            Intent it = new Intent("com.android.music.musicservicecommand");
            it.putExtra("command", "pause");
            context.sendBroadcast(it);
        }
        
        if (mediaPlayer != null) {
            // Any earlier player is reset and released before a new one is made, so at most one
            // player is held.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            // prepared is cleared before prepareAsync, so start, seekTo and the controls treat the
            // new player as not ready.
            prepared = false;
            Log.v("VideoView", "reset duration to -1 in openVideo");
            cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once and onPrepared sets prepared later; an IOException or
            // IllegalArgumentException makes openVideo return false instead.
            mediaPlayer.prepareAsync();
            attachMediaController();
        } catch (IOException ex) {
            Logger.error("VideoView", ex.getMessage(), ex);
            ret = false;
        } catch (IllegalArgumentException ex) {
            Logger.error("VideoView", ex.getMessage(), ex);
            ret = false;
        }
        return ret;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            // The previous controller is hidden before it is replaced.
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller anchors to the parent view when there is one, otherwise to this view.
            View anchorView = this.getParent() instanceof View ? (View)this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            // Controls stay disabled until onPrepared enables them.
            mediaController.setEnabled(prepared);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }
    
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }
    
    public  void setOnInfo(MediaPlayer.OnInfoListener l) {
    	infoListener = l;
    }
      
    /**
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (prepared && mediaPlayer != null && mediaController != null) {
            toggleMediaControllerVisibility();
        }
        // Returning false leaves the touch unconsumed.
        return false;
    }

    /**
     * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (prepared && mediaPlayer != null && mediaController != null) {
            toggleMediaControllerVisibility();
        }
        return false;
    }

    /**
     * @see android.view.KeyEvent.Callback#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys skip all controller handling and go straight to super.
        if (prepared
                && keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL
                && mediaPlayer != null
                && mediaController != null) {
            // Headset-hook and play/pause keys toggle playback and are consumed; media stop pauses
            // only while playing and still reaches super; any other key toggles the controller and
            // also reaches super.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    && mediaPlayer.isPlaying()) {
                pause();
                mediaController.show();
            } else {
                toggleMediaControllerVisibility();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaControllerVisibility() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }
    
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The size is read from the player rather than from the callback arguments.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            
            if (sizeChangeListener != null) {
                sizeChangeListener.onSizeChanged();
            }
            
            // The fixed size is set only when both dimensions are non-zero; the player reports 0
            // while it has no video size.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    };
    
    public interface SizeChangeListener {
        void onSizeChanged();
    }
    
    public void setMySizeChangeLinstener(SizeChangeListener listner) {
        sizeChangeListener = listner;
    }
    
    public int getVideoWidth() {
        return videoWidth;
    }
    
    public int getVideoHeight() {
        return videoHeight;
    }
    
    public class SystemPlayerException extends Exception {
        private int mDetailCode;
        private int mNativeErrorCode;
    }
    
    MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            if (mediaController != null) {
                mediaController.setEnabled(true);
            }

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                // Deferred seek and start run here only if the surface already has the video's
                // size; otherwise surfaceChanged runs them after setFixedSize resizes the surface.
                // e.g. a 640x360 video on a 1080x1920 surface waits for surfaceChanged to report
                // 640x360.
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                    if (seekWhenPrepared != 0) {
                        mediaPlayer.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    if (startWhenPrepared) {
                        mediaPlayer.start();
                        startWhenPrepared = false;
                        if (mediaController != null) {
                            mediaController.show();
                        }
                    } else if (!isPlaying()
                            && (seekWhenPrepared != 0 ||
                            getCurrentPosition() > 0)) {
                        if (mediaController != null) {
                            mediaController.show(0);
                        }
                    }
                }
            } else {
                // Without a video size, e.g. audio-only media, the deferred seek and start run at
                // once.
                if (seekWhenPrepared != 0) {
                    mediaPlayer.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (startWhenPrepared) {
                    mediaPlayer.start();
                    startWhenPrepared = false;
                }
            }
        }
    };
    
    private MediaPlayer.OnCompletionListener internalCompletionListener =
        new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                // The caller receives the field mediaPlayer, not the mp argument.
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };
    
    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener =
        new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };
    
    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {			
			if (infoListener != null) {
				infoListener.onInfo(mp, what, extra);
			}
			
			// Returning true marks every info event as handled.
			return true;
		};
		
	};
    
    String[] errorMessages = {
        "NATIVE_ERROR_SUCCESS",
        "av_open_input_file failed!",
        "av_find_stream_info failed!",
        "videoStream==-1 failed!",
        "Unsupported video codec!",
        "avcodec_open() for video failed!",
        "Unsupported audio codec!",
        "avcodec_open() for audio failed!"
    };
    
    private String lastErrorPath = null;
    
    private MediaPlayer.OnErrorListener internalErrorListener =
        new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
    		Log.d("zate","Error: " + framework_err + "," + impl_err + ";mUri=" + videoUri.getPath());
    	
            // Report each failing path only once
            if (lastErrorPath == null || lastErrorPath.compareTo(videoUri.getPath()) != 0) {
                lastErrorPath = videoUri.getPath();
            
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (errorListener != null) {
                    errorListener.onError(mediaPlayer, framework_err, impl_err);
                }
            }
            return true;
        }
    };
    
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
        new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
            
            Log.d("zate","MediaPlayer.OnBufferingUpdateListener percent=" + percent + "% buffer");
            
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format,
                int w, int h) {
            surfaceWidth = w;
            surfaceHeight = h;
            // This is the second half of the onPrepared check: deferred requests run once the
            // player is prepared and the surface matches the video size.
            if (mediaPlayer != null && prepared && videoWidth == w && videoHeight == h) {
                
                if (seekWhenPrepared != 0) {
                    mediaPlayer.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (startWhenPrepared) {
                    mediaPlayer.start();
                    startWhenPrepared = false;
                    if (mediaController != null) {
                        mediaController.show();
                    }
                }
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
        	Logger.debug("VideoView", "onSurfaceCreated..");             
            surfaceHolder = holder;
            // Opens the video now that a surface exists, using whatever URI was set before.
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
        	Logger.debug("VideoView", "surfaceDestroyed..");             
            surfaceHolder = null;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (mediaPlayer != null) {
                // The player is released rather than paused; the next surfaceCreated builds a new
                // one through openVideo. Meanwhile the mediaPlayer != null guards keep calls away
                // from it.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    };
    
    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            startWhenPrepared = false;
        } else {
            // When not ready, the start is remembered and applied in onPrepared or surfaceChanged.
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        startWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            // e.g. the first call reads 93000 ms from the player and caches it, and later calls
            // skip the player; a non-positive read is fetched again each time.
            if (cachedDuration > 0) {
                return cachedDuration;
            } else {
                cachedDuration = mediaPlayer.getDuration();
                return cachedDuration;
            }
        }
        // With no prepared player the cache is reset, so a reopened video is read afresh.
        cachedDuration = -1;
        return cachedDuration;
    }
    
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            // e.g. seekTo(5000) before preparation stores 5000, and the seek runs once the player
            // is prepared and the surface fits.
            seekWhenPrepared = msec;
        }
    }
    
    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            // Returns the last percent from the buffering callback; openVideo resets it to 0 for
            // each new player.
            return bufferPercent;
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }
    
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
