/*
 * Shows a recorded video in a floating panel where the user previews it, trims a range on a
 * double-thumb seek bar and confirms the upload. The constructor reads the duration in seconds,
 * onCreate finds the views and submits a thumbnail load job, and openUrl attaches the player
 * callbacks. Playback follows playState through startPlayback, pausePlayback and stopPlayback,
 * with a one-second Timer refreshing the bar. onClick switches between the upload and edit views,
 * and onStop saves the range for onStart to restore. Helper listeners and tasks in this package
 * read and write its package-private fields.
 */
package com.tencent.qqgamemi.srp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.component.utils.thread.ThreadPool;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.agent.root.RootRecordTask;
import com.tencent.qqgamemi.srp.cache.database.DataModel;
import com.tencent.qqgamemi.srp.model.VideoManager;
import com.tencent.qqgamemi.srp.ui.component.SRPToast;
import com.tencent.qqgamemi.srp.ui.component.VideoView;
import com.tencent.qqgamemi.srp.util.TimeFormatter;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

public class VideoClipDialog extends SRPFloatPanel implements MediaPlayer.OnCompletionListener, View.OnClickListener, VideoView.SizeChangeListener
{

  String TAG = "VideoClipDialog";
  ImageView previewImage;
  TextView playButton;
  public final int MODE_SINGLE = 1;
  public final int MODE_TWO = 2;
  public final int MODE_THREE = 3;
  private TextView titleText;
  private TextView wordsCountText;
  private View coverView;
  private View cancelButton;
  EditText descriptionEdit;
  TextView selectedTimeText;
  private TextView messageText;
  private View negativeButton;
  private View positiveButton;
  View dialogView;
  /**
   * The low, high and play positions on this bar are set as percentages of the video length, from
   * 0 to 100.
   */
  SeekBarDoubleSlideNewView seekBar;
  TextView rightTextView;
  /**
   * MODE_ONE equals MODE_SINGLE and MODE_FOUR equals MODE_TWO. onClick compares currentMode with
   * MODE_SINGLE and MODE_TWO, so these values must stay as they are.
   */
  public final int MODE_ONE = 1;
  public final int MODE_FOUR = 2;
  /**
   * 1 shows the upload view and 2 the edit view; enterEditMode and updateUiState switch it, and
   * onClick branches on it.
   */
  private int currentMode = MODE_ONE;

  int spareTime;
  private Context context;
  private String videoPath;
  private boolean isCutMode = false;
  String videoFileName;
  String videoPathCopy;
  /**
   * Video length in whole seconds; when a path is given it is kept at least 1, so percentages
   * divided by it stay finite.
   */
  int totalTimeSecond;
  Bitmap thumbBitmap;
  /**
   * Bound to the main looper, so messages from sendMessage are handled on the UI thread whichever
   * thread sends them.
   */
  Handler messageHandler = new VideoClipHandler(this, Looper.getMainLooper());
  /**
   * Cleared by cancelTimer; PlayProgressTask checks it, so a tick that arrives after cancelling
   * changes nothing.
   */
  boolean isTimerRunning = false;
  boolean isLowThumbMoved = false;
  boolean isHighThumbMoved = false;
  int playedTime;
  boolean isPlayPaused = false;
  boolean isLoopEnabled = false;
  boolean isDragging = false;
  // define play state
  int playState;
  private Timer playTimer;
  /**
   * When true, the next progress tick also moves the low thumb to the played position and then
   * clears this flag.
   */
  boolean isSetLowThumb = false;
  /**
   * Set by a user pause and cleared only by stopPlayback; while set, startTimeCount neither seeks
   * to the range start nor asks for a low-thumb resync.
   */
  boolean isClickPause = false;
  /**
   * Copies taken by saveClipParams in onStop and written back by restoreClipParams in onStart.
   */
  private boolean saveIsLowMoved = false;
  private boolean saveIsHighMoved = false;
  private boolean isMoveTimeout = false;
  boolean isRestart = false;
  private int saveStartTime;
  private int saveEndTime;
  private int savePlayTime;
  private double saveLowProgress;
  private double saveHighProgress;
  private double savePlayProgress;

  RelativeLayout thumbnailLayout;
  VideoView videoView;
  private String gameName;
  /**
   * Thumb and play positions as percentages of the length; a lowProgress of 25.0 on a 40 s video
   * marks 10 s.
   */
  double lowProgress;
  double highProgress;
  double playProgress;
  /**
   * Range start, range end and play position in milliseconds; setFullRangeProgress sets
   * showHighTime to totalTimeSecond * 1000.
   */
  int showLowTime;
  int showHighTime;
  int showPlayTime;
  int lowTime;
  int highTime;
  private int lowTimeType;
  int rangeStartTime;

  private ImageView thumbGuideTips;

  private ImageView scrollbarGuideTips;
  private boolean isSavedState = false;

  /**
   * The duration is read only when a path is given; with an empty path, totalTimeSecond stays 0
   * and videoFileName stays null.
   */
  public VideoClipDialog(Context context, String path, String gameName, boolean cutVideo)
  {
    super(context);
    this.context = context;
    videoPath = path;
    isCutMode = cutVideo;
    this.gameName = gameName;

    if (TextUtils.isEmpty(this.gameName)) {
      this.gameName = "未知的游戏名称";
    }

    if (!TextUtils.isEmpty(videoPath))
    {
      videoFileName = new File(videoPath).getName();

      totalTimeSecond = VideoManager.getInstance().getVideoDuration(videoPath);
      // A failed or zero duration lookup becomes 1 second.
      if (totalTimeSecond <= 0) {
        totalTimeSecond = 1;
      }
      LogUtil.i(this.TAG, "mTotalTimeSecond:" + totalTimeSecond);
    }
  }

  @Override
  protected void onCreate()
  {
    super.onCreate();
    initViews();
  }

  /**
   * Restores the range saved by onStop before the panel starts, then clears the flag so each
   * snapshot is applied once.
   */
  @Override
  protected void onStart()
  {
    LogUtil.i(TAG, "onStart--mIsRestart:" + isRestart);
    if (isSavedState) {
      restoreClipParams();
      isSavedState = false;
    }
    super.onStart();
  }

  /**
   * Snapshots the range, then stops playback and rewinds the player and thumbs to the range start.
   */
  @Override
  protected void onStop()
  {
    LogUtil.i(TAG, "onStop--mIsRestart:" + isRestart);
    saveClipParams();

    stopPlayback(true);
    super.onStop();
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.video_clip_activity_new_layout;
  }

  enum UIMode
  {
    DIALOG, FRAGMENT
  }

  private UIMode uiMode;

  LinearLayout thumbGuideLayout;
  LinearLayout scrollbarGuideLayout;

  /**
   * Finds the views and wires the click handlers. It then runs resetState, player, seek bar and
   * guide setup, and finally submits the thumbnail load. The right button starts disabled until
   * editMode or setLowTimeFromSeconds find a selection longer than zero. The positive dialog
   * button gets its listener only when a prompt is shown.
   */
  private void initViews()
  {
    titleText = (TextView) findViewById(R.id.title);
    wordsCountText = (TextView) findViewById(R.id.words_count);
    wordsCountText.setText(String.valueOf(15));
    descriptionEdit = ((EditText) findViewById(R.id.game_title_description));
    String tip = this.gameName + "游戏时刻精彩无限";
    this.descriptionEdit.setHint(tip);
    // The stored default description uses the current game's name, while the hint uses the gameName passed
    // in or its fallback.
    DataModel.getInstance(this.context).saveVideoDescribe(this.videoFileName, QMiApi.getInstance(this.context).getCurrentGameName() + "游戏时刻精彩无限", null);

    descriptionEdit.addTextChangedListener(new NoSpaceTextWatcher(this, tip));

    // An empty path only produces a toast; setup goes on, and the duration stays 0.
    if (TextUtils.isEmpty(videoPath))
    {
      SRPToast.makeToast(
          context,
          context.getResources().getString(R.string.tip_share_video_get_url_fail),
          2000).show();
    }
    selectedTimeText = (TextView) findViewById(R.id.selected_time);
    leftTextView = (TextView) findViewById(R.id.left_text_view);
    leftTextView.setBackgroundResource(R.drawable.button_click_selector);
    leftTextView.setOnClickListener(this);
    rightTextView = ((TextView) findViewById(R.id.right_text_view));
    rightTextView.setBackgroundResource(R.drawable.button_click_selector);
    rightTextView.setEnabled(false);
    rightTextView.setOnClickListener(this);

    cancelButton = findViewById(R.id.cancel);
    cancelButton.setOnClickListener(this);
    coverView = findViewById(R.id.cover);
    dialogView = findViewById(R.id.dialog);
    messageText = ((TextView) findViewById(R.id.message_text));
    negativeButton = findViewById(R.id.button_negative);
    positiveButton = findViewById(R.id.button_positive);
    dialogView.setOnClickListener(this);
    negativeButton.setOnClickListener(this);

    resetState();
    initVideoView();
    initSeekBar();
    initGuide();
    loadThumbnail();
  }

  public void onResume()
  {
    show();
    refreshFocus();
  }

  /**
   * Focuses the description only when the guide-tip flag is true; setupGuideListeners shows the
   * guide in the opposite case.
   */
  private void refreshFocus() {
    if (!RecordSettings.getInstance().isFirstShowGuideTips())
      return;
    this.descriptionEdit.requestFocus();
  }

  /**
   * Starts in the stopped play state (1) and keeps the copy of the path that videoFileExists
   * checks.
   */
  private void resetState()
  {
    videoPathCopy = videoPath;
    isReset = false;
    lowTimeType = 2;
    playState = 1;
  }

  /**
   * Inserting at index 0 puts the VideoView beneath the layout's other children. The layout and
   * the play button share one listener, so tapping either one toggles playback.
   */
  private void initVideoView() {
    videoView = new VideoView(context);
    thumbnailLayout = ((RelativeLayout) findViewById(R.id.share_video_thumbnail));
    thumbnailLayout.setOnClickListener(playClickListener);
    thumbnailLayout.addView(videoView, 0);
    previewImage = ((ImageView) findViewById(R.id.video_preview_game_moment));
    previewImage.setVisibility(View.VISIBLE);
    playButton = ((TextView) findViewById(R.id.play_btn));
    playButton.setOnClickListener(playClickListener);
    playButton.setVisibility(View.VISIBLE);
  }

  /**
   * The bar is given the length in seconds, and ClipProgressListener receives the thumb drags.
   */
  private void initSeekBar() {
    seekBar = ((SeekBarDoubleSlideNewView) findViewById(R.id.seekBar_double));
    seekBar.setVideoTime(totalTimeSecond);
    seekBar.setOnSeekBarChangeListener(new ClipProgressListener(this));
  }

  private void initGuide() {
    this.thumbGuideLayout = ((LinearLayout) findViewById(R.id.thumb_guide_layout));
    this.thumbGuideTips = ((ImageView) findViewById(R.id.thumb_guide_tips));
    this.scrollbarGuideLayout = ((LinearLayout) findViewById(R.id.scrollbar_guide_layout));
    this.scrollbarGuideTips = ((ImageView) findViewById(R.id.scrollbar_guide_tips));
  }

  boolean isReset;

  /**
   * Marks that a snapshot exists so onStart restores it; only the moved flags, range times and
   * thumb percentages are kept.
   */
  private void saveClipParams()
  {
    isSavedState = true;
    saveIsLowMoved = isLowThumbMoved;
    saveIsHighMoved = isHighThumbMoved;

    saveStartTime = showLowTime;
    saveEndTime = showHighTime;

    saveLowProgress = lowProgress;
    saveHighProgress = highProgress;

    LogUtil.i(TAG, "saveVideoClipParms--mSaveLowProgress:" + saveLowProgress + ",mSaveHighProgress:" + saveHighProgress + ",mSavePlayProgress:" + savePlayProgress);
    LogUtil.i(TAG, "saveVideoClipParms--mSaveStartTime:" + saveStartTime + ",mSaveEndTime:" + saveEndTime + ",mSavePlayTime:" + savePlayTime);
  }

  /**
   * Sets isRestart, which editMode clears again.
   */
  private void restoreClipParams()
  {
    isLowThumbMoved = saveIsLowMoved;
    isHighThumbMoved = saveIsHighMoved;

    showLowTime = saveStartTime;
    showHighTime = saveEndTime;

    lowProgress = saveLowProgress;
    highProgress = saveHighProgress;

    isRestart = true;
    LogUtil.i(TAG, "getSaveParms--mLowProgress:" + lowProgress + ",mHighProgress:" + highProgress + ",mPlayProgress:" + playProgress);
    LogUtil.i(TAG, "getSaveParms--mShowLowTime:" + showLowTime + ",mShowHighTime:" + showHighTime + ",mShowPlayTime:" + showPlayTime);
  }

  /**
   * Puts the thumbs and play marker on the stored range, shows its length in whole seconds and
   * seeks to the range start. For example, showLowTime 3500 and showHighTime 12000 give 3 and 12,
   * so cutTime is 9 seconds.
   */
  final void editMode()
  {
    isRestart = false;

    seekBar.setProgressLow(lowProgress);
    seekBar.setProgressPlay(lowProgress);
    seekBar.setProgressHigh(highProgress);

    int tmp = showLowTime / 1000;
    int tmpHigh = showHighTime / 1000;

    // clamp the selected length in seconds
    cutTime = (tmpHigh - tmp);
    if (cutTime > Integer.MAX_VALUE)
    {
      if (tmpHigh == totalTimeSecond)
      {
        tmp = tmpHigh - Integer.MAX_VALUE;
      } else
      {
        tmpHigh = tmp + Integer.MAX_VALUE;
      }
      cutTime = Integer.MAX_VALUE;
    }
    // A high end before the low end shows as 0 seconds; the right button is then left as it was,
    // since this method only ever enables it.
    if ((cutTime < 0) && (totalTimeSecond >= 0))
    {
      if (tmpHigh == totalTimeSecond)
      {
        tmp = tmpHigh - 0;
      } else
      {
        tmpHigh = tmp + 0;
      }
      cutTime = 0;
    }
    selectedTimeText.setText(TimeFormatter.formatDuration(cutTime));
    if (cutTime > 0) {
      rightTextView.setEnabled(true);
    }
    seekTo(showLowTime);
  }

  /**
   * Holds seekLock around the seek, so seeks coming from different threads don't overlap.
   */
  final void seekTo(int time)
  {
    seekLock.lock();
    videoView.seekTo(time);
    seekLock.unlock();
  }

  /**
   * CloudVideoLoadJob runs on the shared thread pool, off the UI thread, and is given this dialog.
   */
  private void loadThumbnail()
  {
    ThreadPool.getInstance().submit(new CloudVideoLoadJob(this));
  }

  /**
   * Checks the path copy; a null or empty copy counts as missing.
   */
  boolean videoFileExists()
  {
    boolean exists = false;
    if (!TextUtils.isEmpty(videoPathCopy))
    {
      File recordFile = new File(videoPathCopy);
      exists = recordFile.exists();
    }
    return exists;
  }
  private ReentrantLock seekLock = new ReentrantLock();

  /**
   * Fits the video's aspect ratio inside the measured thumbnail layout, so it needs a measured
   * layout. It pads top and bottom when the scaled height fits, and pads the sides otherwise. A
   * 1080x900 layout with a 1920x1080 video gives a height of 607 and 146 px of padding above and
   * below.
   */
  final void adjustThumbPadding(int videoWidth, int videoHeight)
  {
    int width = thumbnailLayout.getMeasuredWidth();
    int height = thumbnailLayout.getMeasuredHeight();
    float widthScale = videoWidth * 1.0F;
    float heightScale = videoHeight * 1.0F;

    int adjustedHeight = (int) (heightScale / widthScale * width);
    int heightPadding = (height - adjustedHeight) / 2;
    if (heightPadding >= 0) {
      thumbnailLayout.setPadding(0, heightPadding, 0, heightPadding);
    } else {
      // Side-padding case: a 1080x900 layout with a 1080x1920 video gives a width of 506 and 287
      // px of padding on each side.
      int adjustedWidth = (int) (widthScale / heightScale * height);
      int widthPadding = (width - adjustedWidth) / 2;
      thumbnailLayout.setPadding(widthPadding, 0, widthPadding, 0);
    }
  }

  /**
   * The listeners are attached before setVideoPath, so the prepared, info and completion callbacks
   * for this load reach the dialog.
   */
  void openUrl(String url)
  {
    LogUtil.i(TAG, "alex--openURL url=" + url);
    videoView.setOnPreparedListener(new VideoPreparedListener(this));
    videoView.setOnInfo(new VideoInfoListener(this));
    videoView.setOnCompletionListener(this);
    videoView.setMySizeChangeLinstener(this);
    videoView.setVideoPath(url);
  }

  /**
   * Message.obtain reuses a pooled message; what, both ints and obj arrive at VideoClipHandler on
   * the main thread.
   */
  final void sendMessage(int what, int number1, int number2, Object obj)
  {
    Message message = Message.obtain();
    message.what = what;
    message.obj = obj;
    message.arg1 = number1;
    message.arg2 = number2;
    messageHandler.sendMessage(message);
  }

  int cutTime;

  private View.OnClickListener playClickListener = new PlayButtonClickListener(this);

  /**
   * Does nothing until the player is prepared, and leaves playState unchanged in that case.
   * Otherwise it starts the video and the timer, and sets state 2.
   */
  final void startPlayback()
  {
    if (this.videoView.isPrepared()) {
      videoView.start();
      startTimeCount();
      playState = 2;
    }
  }

  /**
   * Stops the player, cancels the timer and clears the user-pause flag. With reset, it also moves
   * the played time, the player, the low thumb and the play marker back to the range start. The
   * play button and preview are shown in either case.
   */
  public void stopPlayback(boolean reset)
  {
    LogUtil.i(TAG, "stop");
    videoView.stop();
    playState = 1;
    cancelTimer();
    isClickPause = false;
    if (reset) {
      playedTime = showLowTime;
      seekTo(showLowTime);
      seekBar.setProgressPlay(lowProgress);
      seekBar.setProgressLow(lowProgress);
    }
    playButton.setVisibility(View.VISIBLE);
    previewImage.setVisibility(View.VISIBLE);
  }

  /**
   * Hides both the play button and the preview image so the video itself is seen.
   */
  final void hidePlayButton() {
    playButton.setVisibility(View.GONE);
    previewImage.setVisibility(View.GONE);
  }

  /**
   * Seeks to the range start first after a high-thumb change, unless resuming from a user pause.
   */
  private void startTimeCount()
  {
    LogUtil.i(TAG, "startTimeCount--mShowPlayTime:" + showPlayTime + ",mShowLowTime：" + showLowTime + ",mShowHighTime:" + showHighTime);
    LogUtil.i(TAG, "startTimeCount--mIsHighThumbMoved:" + isHighThumbMoved + ",mIsClickPause:" + isClickPause);
    if ((isHighThumbMoved) && (!isClickPause)) {
      seekTo(showLowTime);
    }
    // A nonzero range start asks the first tick to also move the low thumb to the played position;
    // resuming after a user pause does not.
    if ((showLowTime != 0) && (!isClickPause))
      isSetLowThumb = true;
    else {
      isSetLowThumb = false;
    }
    // A new Timer is made for each start. It fires at once and then every 1000 ms. The play-button
    // listener starts only from states 1 and 3, and those states come with cancelTimer or with no
    // timer yet.
    playTimer = new Timer();
    playTimer.scheduleAtFixedRate(new PlaybackTimerTask(this), 0, 1000);
    isTimerRunning = true;
  }

  /**
   * User pause: pauseInternal plus showing the play button again; the preview image stays hidden.
   */
  final void pausePlayback()
  {
    pauseInternal();
    if (this.playButton != null)
    {
      this.playButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Cancels the timer before pausing the player, then sets state 3.
   */
  private void pauseInternal() {
    cancelTimer();
    videoView.pause();
    playState = 3;
  }

  /**
   * With no timer it does nothing and leaves isTimerRunning as it is; otherwise it cancels the
   * timer, clears the flag and drops the reference.
   */
  private void cancelTimer() {
    if (playTimer != null)
      try {
        playTimer.cancel();
        isTimerRunning = false;
        playTimer = null;
      }
      catch (Exception e)
      {
      }
  }

  private TextView leftTextView;

  /**
   * Player position, compared in milliseconds against showLowTime and showHighTime.
   */
  int getCurrentPosition()
  {
    return this.videoView.getCurrentPosition();
  }

  @Override
  public void onSizeChanged()
  {
    LogUtil.d(this.TAG, "OnMyVideoSizeChanged");
  }

  /**
   * Works only in FRAGMENT mode and only when plugin resources are available. In portrait (1), a
   * wider-than-tall video requests sensor landscape; in landscape (2), a taller video requests
   * sensor portrait. Returns true only when a request was made, so 1280x720 in portrait returns
   * true.
   */
  final boolean handleOrientation(int width, int height)
  {
    if (uiMode == UIMode.FRAGMENT) {
      Resources resources = SCRPlugin.getInstance().getResources();
      if (resources != null) {
        int orientation = resources.getConfiguration().orientation;
        switch (orientation)
        {
          case 1:
            if (width > height) {
              setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
              return true;
            }
            break;
          case 2:
            if (height > width) {
              setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
              return true;
            }
            break;
        }

      }
    }

    return false;
  }

  /**
   * In FRAGMENT mode the context must be an Activity, since it is cast to one here.
   */
  private void setActivityOrientation(int orientation)
  {
    if (uiMode == UIMode.FRAGMENT)
      ((Activity) context).setRequestedOrientation(orientation);
  }

  /**
   * At the end of the video the state returns to stopped without calling stopPlayback, so the
   * player itself is not stopped. The timer is cancelled and the controls go back to the range
   * start.
   */
  @Override
  public void onCompletion(MediaPlayer mp)
  {
    LogUtil.d(this.TAG, "onCompletion");
    playState = 1;
    cancelTimer();
    hidePlayControls();
  }

  /**
   * Shows the play button and preview again and moves the player, low thumb and play marker back
   * to the range start.
   */
  private void hidePlayControls() {
    playButton.setVisibility(View.VISIBLE);
    previewImage.setVisibility(View.VISIBLE);
    seekTo(showLowTime);
    seekBar.setProgressLow(lowProgress);
    seekBar.setProgressPlay(lowProgress);
  }

  /**
   * Dispatches by view id and, for the bottom buttons, by currentMode. In the upload view, left
   * opens editing and right checks the network: no connection shows a toast, a non-Wi-Fi
   * connection asks for confirmation, and Wi-Fi goes to startCut. In the edit view, left leaves
   * editing, possibly through the discard prompt, and right returns only when cutTime is above 0.
   */
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.cancel:
        finish();
        break;
      case R.id.left_text_view:
        if (this.currentMode == MODE_SINGLE) {
          enterEditMode();
        }
        else if (this.currentMode == MODE_TWO) {
          updateUiState(false);
        }
        break;
      case R.id.right_text_view:
        if (this.currentMode == MODE_SINGLE)
        {
          if (!isNetworkAvailable(this.context)) {
            SRPToast.makeToast(this.context, "网络连接异常\n请检查网络状态", 2000).show();
          }
          else if (!isWifi(this.context)) {
            showDataUsageDialog();
          }
          else
            startCut();
        }
        else if (this.currentMode == MODE_TWO)
        {
          if (this.cutTime <= 0) {
            SRPToast.makeToast(this.context, "请至少选中1秒的视频哦~", 2000).show();
          } else
            updateUiState(true);
        }
        break;
      // Tapping the prompt's background or its negative button just hides the prompt.
      case R.id.dialog:
      case R.id.button_negative:
        dialogView.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Switches to the edit view, hides the description and cover, and may show the first-use guide.
   */
  private void enterEditMode()
  {
    currentMode = MODE_TWO;
    this.leftTextView.setText("取消");
    this.rightTextView.setText("完成");
    this.titleText.setText("编辑视频");
    this.descriptionEdit.setVisibility(View.GONE);
    this.coverView.setVisibility(View.GONE);
    setupGuideListeners();
  }

  /**
   * pressRight false is the cancel path: unless the selection still covers the whole video, it
   * shows the discard prompt and stays in edit mode. cutTime is in seconds after editMode but in
   * milliseconds after setLowTimeFromSeconds, hence both comparisons: for a 30 s video, 30 or
   * 30000 leaves at once, while 20 shows the prompt.
   */
  void updateUiState(boolean pressRight)
  {
    if (!pressRight) {
      Log.i("toUpload==", "mCutTime:" + this.cutTime + " mTotalTimeSecond:" + this.totalTimeSecond);
      if ((this.cutTime != this.totalTimeSecond * 1000) && (this.cutTime != this.totalTimeSecond))
      {
        showDiscardDialog(); return;
      }
    }

    currentMode = MODE_SINGLE;
    this.leftTextView.setText("编辑");
    this.rightTextView.setText("上传");
    this.titleText.setText("上传到游戏时刻");
    this.descriptionEdit.setVisibility(View.VISIBLE);
    this.coverView.setVisibility(View.VISIBLE);
  }

  /**
   * The positive button's listener is replaced on each prompt, so it matches the message being
   * shown.
   */
  private void showDiscardDialog()
  {
    dialogView.setVisibility(View.VISIBLE);
    messageText.setText("是否放弃编辑");
    positiveButton.setOnClickListener(new CutConfirmClickListener(this));
  }

  private void showDataUsageDialog()
  {
    this.dialogView.setVisibility(View.VISIBLE);
    this.messageText.setText("您正在使用流量，确认上传吗？");
    this.positiveButton.setOnClickListener(new ClipCloseClickListener(this));
  }

  /**
   * Every branch ends with finish(), so the dialog closes whatever happens; a missing file first
   * shows a toast.
   */
  final void startCut()
  {
    LogUtil.i(this.TAG, "start Cut--mVideoPath:" + this.videoPath);
    if (this.totalTimeSecond < 0) {
      SrpUiManager.getInstance()
        .showToast(
          this.context.getResources().getString(R.string.clip_less_than_ten_cannot_upload));
      finish();
    } else if (!new File(this.videoPath).exists()) {
      SrpUiManager.getInstance().showToast("视频已经被删除了哦~");
      finish();
    } else {
      RootRecordTask.getInstance().isRecordStart();
      if (!TextUtils.isEmpty(this.videoPath)) {
        RootRecordTask.getInstance().destroy();
      } else {
        LogUtil.e(this.TAG, "error:record video is null!");
      }
      finish();
    }
  }

  /**
   * Resets the range to the whole video: the high thumb goes to 100 and the end to totalTimeSecond
   * * 1000 ms. setLowTimeFromSeconds(totalTimeSecond) puts the low side at 0 and makes cutTime the
   * full length in milliseconds.
   */
  final void setFullRangeProgress() {
    this.showHighTime = (this.totalTimeSecond * 1000);
    this.seekBar.setProgressHigh(100.0D);
    setLowTimeFromSeconds(this.totalTimeSecond);
  }

  /**
   * Sets the seek bar's allowed thumb distance as percentages. In the usual branch the maximum is
   * the whole video (30 / 30 * 100 = 100) and the minimum is 0, and the low thumb goes to the
   * start.
   */
  final void setupMaxDistance()
  {
    if (this.totalTimeSecond >= Integer.MAX_VALUE) {
      setLowTimeFromSeconds(Integer.MAX_VALUE);
      double maxDist = Integer.MAX_VALUE * 1.0D / (this.totalTimeSecond * 1.0D) * 100.0D;
      this.seekBar.setMaxDistance(maxDist);
      double minDist = 0 * 1.0D / (this.totalTimeSecond * 1.0D) * 100.0D;
      this.seekBar.setMinDistance(minDist);
      LogUtil.i(this.TAG, "twoMinutes--maxDistance--" + maxDist + ",minDistance--" + minDist);
    } else {
      setLowTimeFromSeconds(this.totalTimeSecond);
      double maxDist = this.totalTimeSecond * 1.0D / (this.totalTimeSecond * 1.0D) * 100.0D;
      this.seekBar.setMaxDistance(maxDist);
      double minDist = 0 * 1.0D / (this.totalTimeSecond * 1.0D) * 100.0D;
      this.seekBar.setMinDistance(minDist);
    }
  }

  /**
   * aSeconds is a length counted back from the end, so the start lands at totalTimeSecond -
   * aSeconds. With 30 s total and aSeconds 10, the start is 20000 ms, lowProgress is about 66.67
   * and cutTime is 10000 ms.
   */
  private void setLowTimeFromSeconds(int aSeconds)
  {
    int seconds = this.totalTimeSecond - aSeconds;
    this.showLowTime = (seconds * 1000);
    this.showPlayTime = this.showLowTime;
    this.lowProgress = (seconds * 1.0D / (this.totalTimeSecond * 1.0D) * 100.0D);
    this.seekBar.setProgressLow(this.lowProgress);
    this.seekBar.setProgressPlay(this.lowProgress);
    this.cutTime = (this.totalTimeSecond * 1000 - this.showLowTime);
    this.selectedTimeText.setText(TimeFormatter.formatMinutesSeconds(this.cutTime));
    if (this.cutTime > 0) {
      this.rightTextView.setEnabled(true);
    }
    seekTo(this.showLowTime);
    LogUtil.i(this.TAG, "showLowTime:" + this.showLowTime + ",mLowProgress:" + this.lowProgress);
  }

  /**
   * Shows the thumb guide and hides the seek bar only when the guide-tip flag is false; INVISIBLE
   * keeps the bar's space in the layout.
   */
  private void setupGuideListeners()
  {
    if (!RecordSettings.getInstance().isFirstShowGuideTips()) {
      this.thumbGuideLayout.setVisibility(View.VISIBLE);
      this.seekBar.setVisibility(View.INVISIBLE);
      this.thumbGuideLayout.setOnClickListener(new NoOpClickListener(this));
      this.scrollbarGuideLayout.setOnClickListener(new NoOpClickListenerAlt(this));
      this.thumbGuideTips.setOnClickListener(new ClipShowPanelClickListener(this));
      this.scrollbarGuideTips.setOnClickListener(new ClipConfirmClickListener(this));
    }
  }

  /**
   * False when there is no active network or it isn't connected; a failed lookup also counts as no
   * network.
   */
  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo ni = getActiveNetworkInfo(context); boolean bool = true;
    if ((ni == null) || (!ni.isConnected()))
      bool = false;
    return bool;
  }

  /**
   * True only for an active network of type 1, ConnectivityManager.TYPE_WIFI; a null context
   * returns false without a lookup.
   */
  public static boolean isWifi(Context context) {
    boolean bool = false;
    if (context != null) {
      NetworkInfo ni = getActiveNetworkInfo(context); bool = true;
      if ((ni == null) || (ni.getType() != 1))
        bool = false;
    }
    return bool;
  }

  /**
   * "connectivity" is the Context.CONNECTIVITY_SERVICE name; any Throwable, for example from a
   * null context, makes this return null.
   */
  public static NetworkInfo getActiveNetworkInfo(Context context)
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");

      return connectivityManager.getActiveNetworkInfo();
    }
    catch (Throwable localThrowable) {
    }
    return null;
  }
}
