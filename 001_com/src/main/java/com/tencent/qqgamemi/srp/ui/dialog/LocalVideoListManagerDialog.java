/*
 * Full-screen video list panel with a moment tab, a manual tab, a close button and a red dot. The
 * constructor stores the requested tab in a static field, readable through getCurVideoListType. It
 * checks whether both SDK features are enabled, which decides if the tab bar shows, and subscribes
 * to red-dot and record-status events. onCreate builds the buttons, applies the saved dot state
 * and puts the selected tab's layout in the container. Event callbacks post to a main-looper
 * Handler that sets and saves the dot; closing or destroying removes the listeners.
 */
package com.tencent.qqgamemi.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.component.event.Event;
import com.tencent.component.event.EventCenter;
import com.tencent.component.event.EventSource;
import com.tencent.component.event.Observer;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.cache.RecordSettings;
import com.tencent.qqgamemi.srp.config.SDKFeature;
import com.tencent.qqgamemi.srp.media.record.task.BaseRecordTask;
import com.tencent.qqgamemi.srp.ui.component.floatpanel.SRPNotFullFloatPanel;
import com.tencent.qqgamemi.srp.ui.component.fontview.StrokedFontButton;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class LocalVideoListManagerDialog extends SRPNotFullFloatPanel implements View.OnClickListener {

    private static final String TAG = "LocalVideoListManagerDialog";
    private static final int	WHAT_RED_DOT = 0;

    public static final int TYPE_MOMENT = 0;
    public static final int TYPE_MANUAL = 1;

    private Button              momentBtn;
    private Button              manualBtn;
    private Button              closeBtn;
    private ImageView           mRedDot;

    /**
     * Static so other classes, such as ExpandeDialog, can read the open tab; the close button sets
     * it to -1, which matches neither tab.
     */
    private static int mCurRecordType;

    private String moments;
    private String manual;

    private MomentVideoListLayout                 viewMoment;
    private ManualVideoListLayout                     viewManual;
    /**
     * Path of the last recording that lit the dot; repeat notices for the same path are skipped.
     */
    private String                              recordVideoFile;

    private Context                             mContext;

    private FrameLayout viewContainer;
    /**
     * True only when both the Moment and Manual features are enabled; decides whether the tab bar
     * shows.
     */
    private boolean mIsTwoType = false;
    private boolean mIsShowRedDot = false;
    private RelativeLayout mSelectTab;

    //第一次切换到Manual原本无红点，切回Moment也不加“已上传”
    private boolean mIsAddViewMoment = false;
    /**
     * Set once the manual tab has been shown, so that removeNewVieoLabelCache clears its labels
     * and tips on close.
     */
    private boolean mIsAddViewManual = false;
    //从Manual切回Moment时，Manual无红点无NEW，防止显示“已上传”
    private boolean mIsStayViewMoment = false;
    /**
     * Always the opposite of the dot's last state set through setShowRedDot; handed to the manual
     * layout on close.
     */
    private boolean mIsChangeTab = false;

    public LocalVideoListManagerDialog(Context context, int recordType) {
        super(context);
        // Without FLAG_NOT_TOUCH_MODAL the window takes touches outside its bounds as well.
        getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mContext = context;
        moments = mContext.getResources().getString(R.string.game_video_list_moment_video_title);
        manual = mContext.getResources().getString(R.string.game_video_list_manual_video_title);
        mCurRecordType = recordType;

        boolean isSDKFeautureMoment = SDKFeature.Moment.isEnable();
        boolean isSDKFeautureManual = SDKFeature.Manual.isEnable();
        LogUtil.i(TAG, "isSDKFeautureMoment:" + isSDKFeautureMoment + ",isSDKFeautureManual:" + isSDKFeautureManual);

        // If only one feature is enabled and the requested tab's feature is off, the controller is
        // asked to dismiss this dialog during construction. With both features off, either tab
        // triggers this.
        if(isSDKFeautureMoment && isSDKFeautureManual){
            mIsTwoType = true;
        }else{
            mIsTwoType = false;
            if(mCurRecordType == TYPE_MOMENT && !isSDKFeautureMoment){
                SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
            }
            if(mCurRecordType == TYPE_MANUAL && !isSDKFeautureManual){
                SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
            }
        }

        // Listeners are registered here and removed by the close button or in onDestroy.
        registerAllListeners();

    }

    public void registerRecordSuccessStatusEvent() {
        // recordSuccessStatusListener only acts on events with what 2.
        EventCenter.getInstance().addUIObserver(recordSuccessStatusListener, "RecorderStatusNotify", 2);
    }

    private void registerRedDotStatusEvent() {
        EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify", 1, 0);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        setContentView(R.layout.layout_video_list_dialog_type_control);

        initUI();

        // Set after setContentView so the window fills the screen.
        WindowManager.LayoutParams lp = getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
    }

    @Override
    protected void onDestroy() {
        // Also runs after the close button has already removed the listeners. Only the manual
        // layout gets an onDestroy call here.
        removeAllListeners();
        if (viewManual != null) {
            viewManual.onDestroy();
        }
        super.onDestroy();
    }

    private void initUI() {
        mSelectTab = (RelativeLayout)findViewById(R.id.select_tab);
        momentBtn = (Button)findViewById(R.id.moment_video_btn);
        manualBtn = (Button)findViewById(R.id.manual_video_btn);
        closeBtn = (Button)findViewById(R.id.btn_close_common);
        mRedDot = (ImageView)findViewById(R.id.red_dot);

        viewContainer = (FrameLayout) findViewById(R.id.view_container);

        if (moments != null) {
            momentBtn.setText(moments);
        }
        // Both buttons share one selector; the selected state set in setCurTab picks which look
        // each shows.
        momentBtn.setBackgroundResource(R.drawable.btn_click_selector);
        if (manual != null) {
            manualBtn.setText(manual);
        }
        manualBtn.setBackgroundResource(R.drawable.btn_click_selector);

        //初始化红点显示状态
        initRedDot();

        momentBtn.setOnClickListener(this);
        manualBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Order: tab bar visibility, then the layout for mCurRecordType, then button selection
        // plus the flags recording which tabs were shown.
        initTab();
        initView();
        setCurTab();
    }

    private void initRedDot() {
        RecordSettings setting = RecordSettings.getInstance();
        boolean isOpen = setting.isRedDotShow();
        mIsShowRedDot = isOpen;
        setShowRedDot(isOpen);
    }

    private void initTab() {
        if(mSelectTab == null) return;
        if(mIsTwoType){
            mSelectTab.setVisibility(View.VISIBLE);
        }else{
            mSelectTab.setVisibility(View.GONE);
        }
    }

    /**
     * Each layout is created once and reused on later switches; the container holds only the
     * current one.
     */
    private void initView() {
        if(viewContainer != null){
            viewContainer.removeAllViews();
        }
        // Any type other than TYPE_MOMENT, including -1, gets the manual layout.
        if (mCurRecordType == TYPE_MOMENT) {
            if (viewMoment == null) {
                viewMoment = new MomentVideoListLayout(mContext);
            }
            viewContainerAddView(viewMoment);
        } else {
            if (viewManual == null) {
                viewManual = new ManualVideoListLayout(mContext);
            }
            viewContainerAddView(viewManual);
        }
    }

    private void viewContainerAddView(FrameLayout addview){
        if(viewContainer != null){
            viewContainer.addView(addview);
        }
    }

    /**
     * The selected tab gets the light stroke at title width and the other a white zero-width
     * stroke. This also marks the tab as shown, and mIsStayViewMoment records whether moment was
     * the last selection.
     */
    private void setCurTab() {
        if(momentBtn == null || manualBtn == null) return;
        if (mCurRecordType == TYPE_MOMENT) {
            mIsAddViewMoment = true;
            mIsStayViewMoment = true;
            momentBtn.setSelected(true);
            manualBtn.setSelected(false);
            if(momentBtn instanceof StrokedFontButton){
                ((StrokedFontButton)momentBtn).setStrokeColor(mContext.getResources().getColor(R.color.video_list_control_light),mContext.getResources().getDimension(R.dimen.video_list_control_title));
            }
            if(manualBtn instanceof StrokedFontButton){
                ((StrokedFontButton)manualBtn).setStrokeColor(mContext.getResources().getColor(R.color.white),0);
            }
        } else {
            mIsAddViewManual = true;
            mIsStayViewMoment = false;
            momentBtn.setSelected(false);
            manualBtn.setSelected(true);
            if(momentBtn instanceof StrokedFontButton){
                ((StrokedFontButton)momentBtn).setStrokeColor(mContext.getResources().getColor(R.color.white),0);
            }
            if(manualBtn instanceof StrokedFontButton){
                ((StrokedFontButton)manualBtn).setStrokeColor(mContext.getResources().getColor(R.color.video_list_control_light),mContext.getResources().getDimension(R.dimen.video_list_control_title));
            }
        }
    }

    /**
     * mIsChangeTab flips with the dot: hiding it on a tab switch makes mIsChangeTab true.
     */
    private void setShowRedDot(boolean show) {
        if (mRedDot == null) return;

        if (show) {
            mRedDot.setVisibility(View.VISIBLE);
            mIsChangeTab = false;
        } else {
            mRedDot.setVisibility(View.GONE);
            mIsChangeTab = true;
        }
    }

    /**
     * After any instance is closed with its button this returns -1, until a new instance is
     * constructed.
     */
    public static int getCurVideoListType() {
        return mCurRecordType;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_close_common) {
            // Closing from the manual tab clears the dot on screen and in settings, and broadcasts
            // code 1, the value the observers here map to hiding.
            if(mCurRecordType == TYPE_MANUAL){
                mRedDot.setVisibility(View.GONE);
                RecordSettings.getInstance().setOpenRedDot(false);
                BaseRecordTask.getInstance().broadcastRedDotEvent(1);
            }
            //关闭时防止手动录制已删除标签去完成判断
            mCurRecordType = -1;
            removeAllListeners();
            // Reads mIsStayViewMoment and mIsChangeTab as they stand, so the last tab chosen and
            // the dot state decide which manual tips are removed.
            removeNewVieoLabelCache();
            finish();
        } else if (id == R.id.moment_video_btn) {
            // Tapping the tab already selected does nothing.
            if (mCurRecordType == TYPE_MOMENT) return;

            mCurRecordType = TYPE_MOMENT;
            switchTabEvent();
        } else if (id == R.id.manual_video_btn) {
            if (mCurRecordType == TYPE_MANUAL) return;

            mCurRecordType = TYPE_MANUAL;
            switchTabEvent();
        }
    }

    /**
     * The dot is hidden through the handler, so it changes after this method returns. setCurTab
     * and initView both read the mCurRecordType that onClick has just set.
     */
    private void switchTabEvent(){
        sendMsg(WHAT_RED_DOT, false);
        //切换Tap清楚所有的Dialog
        SrpUIController.getInstance().dimissDeleteVideoWarn();
        setCurTab();
        initView();
        BaseRecordTask.getInstance().broadcastRedDotEvent(1);
    }

    private void registerAllListeners(){
        registerRedDotStatusEvent();
        registerRecordSuccessStatusEvent();
    }

    private void removeAllListeners() {
        EventCenter.getInstance().removeObserver(redDotStatusListener);
        EventCenter.getInstance().removeObserver(recordSuccessStatusListener);
    }

    /**
     * A layout's labels are removed only if its tab was shown while this dialog was open; the
     * flags are then reset.
     */
    private void removeNewVieoLabelCache() {
        if(viewMoment != null){
            if(mIsAddViewMoment){
                viewMoment.removeMomentNewVideoLabel();
            }
            mIsAddViewMoment = false;
        }
        if(viewManual != null){
            if(mIsAddViewManual){
                viewManual.removeManualNewVideoLabel();
                viewManual.removeManualUploadSuccessTips(mIsStayViewMoment, mIsChangeTab);
            }
            mIsAddViewManual = false;
        }
    }

    private Observer recordSuccessStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event == null) return;

            // params is an Object array: index 0 holds the status (default -1) and index 1 the
            // file path. Only status 1 is handled. The first notice with path p lights the dot and
            // forwards p; a second notice with p does nothing.
            if (event.what == 2) {
                Object[] result = (Object[])event.params;
                int status = PluginCMDParser.parser(result, 0, -1);
                if (status == 1) {
                    String recordingVideoFile = PluginCMDParser.parser(result, 1);
                    // Goes on only when the new path is non-null and differs from the stored one.
                    if (!(recordVideoFile != null && recordingVideoFile != null && recordVideoFile.equals(recordingVideoFile))){
                        if (recordingVideoFile != null) {
                            recordVideoFile = recordingVideoFile;
                            sendMsg(WHAT_RED_DOT, true);
                            // Passes the new path on the "localVideoNotify" source with what 1.
                            EventCenter.getInstance().notify(new EventSource("localVideoNotify"), 1, Event.EventRank.NORMAL, recordVideoFile);
                        }
                    }
                }
            }
        }
    };

    private Observer redDotStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event == null) return;
            // Code 1 hides the dot and code 0 shows it; other codes are ignored.
            if (event.what == 1){
                try {
                    sendMsg(WHAT_RED_DOT, false);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else if (event.what==0){
                try {
                    sendMsg(WHAT_RED_DOT,true);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread. WHAT_RED_DOT updates the dot view, mIsChangeTab and the saved
     * setting together.
     */
    private Handler mRedDotHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_RED_DOT:
                boolean redDot = (boolean) msg.obj;
                setShowRedDot(redDot);
                RecordSettings.getInstance().setOpenRedDot(redDot);
                break;
            }
        }
    };

    /**
     * The message is queued, so the dot changes only after the caller has finished, for example
     * after switchTabEvent's later steps.
     */
    private void sendMsg(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        mRedDotHandler.sendMessage(msg);
    }

}
