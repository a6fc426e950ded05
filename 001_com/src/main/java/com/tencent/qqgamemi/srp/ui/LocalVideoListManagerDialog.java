/*
 * Shows a floating panel that lists locally recorded videos under a moment tab and a manual tab,
 * putting one cached list layout at a time into a container. The constructor reads the SDK feature
 * flags to decide whether both tabs appear and registers two EventCenter observers. onCreate then
 * inflates the panel and picks the starting tab. Observer callbacks and tab switches all route
 * red-dot changes through sendMsg to a main-looper Handler, which shows or hides the dot and
 * stores the choice in RecordSettings. The current tab lives in a static field, readable through
 * getCurVideoListType and set to -1 when the panel closes.
 */
package com.tencent.qqgamemi.srp.ui;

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
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.RecordSettings;
import com.tencent.qqgamemi.srp.agent.BaseRecordTask;
import com.tencent.qqgamemi.srp.util.PluginCMDParser;

public class LocalVideoListManagerDialog extends SRPNotFullFloatPanel implements
        View.OnClickListener {

    private final static String TAG = "LocalVideoListManagerDialog";
    /**
     * Tab constants compared against mCurRecordType; initView shows the moment list only for
     * TYPE_MOMENT and the manual list for any other value.
     */
    public final static int TYPE_MOMENT = 0;
    public final static int TYPE_MANUAL = 1;

    /**
     * Static, so every instance shares it and the last constructed or clicked dialog decides what
     * getCurVideoListType returns; the close button sets it to -1.
     */
    private static int mCurRecordType = 0;
    private Context mContext;
    private RelativeLayout mSelectTab;
    private Button momentBtn;
    private Button manualBtn;
    private Button closeBtn;
    private ImageView mRedDot;
    private String moments;
    private String manual;

    private FrameLayout viewContainer;
    private MomentVideoListLayout viewMoment;
    private ManualVideoListLayout viewManual;
    /**
     * True only when both SDK features are enabled, and then initTab shows the tab bar; otherwise
     * the bar is hidden and only the requested type is shown.
     */
    private boolean mIsTwoType = false;
    private boolean mIsShowRedDot = false;
    private String recordVideoFile = null;
    /**
     * Set by setCurTab when a list has been shown, so that removeNewVieoLabelCache clears "new"
     * labels only for lists the user actually saw.
     */
    private boolean mIsAddViewMoment = false;
    private boolean mIsAddViewManual = false;
    private boolean mIsStayViewMoment = false; // 默认是数组妙趣视频Tab
    /**
     * Mirrors the red dot: true while it is hidden and false while it is shown; passed to the
     * manual list when the panel closes.
     */
    private boolean mIsChangeTab = false;

    public LocalVideoListManagerDialog(Context context, int recordType) {
        super(context);
        // Clearing FLAG_NOT_TOUCH_MODAL stops touches outside the panel from passing to the
        // windows behind it.
        getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getAttributes().systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;

        mContext = context;

        // 初始化TAB按钮名称
        moments = QMiCommon.getMomentTitle();
        manual = QMiCommon.getManualTitle();
        // Stored before the feature check, because the single-type branch below compares it
        // against the enabled features.
        mCurRecordType = recordType;

        boolean isSDKFeautureMoment = QMiCommon.SDKFeauture.Moment
                .isEnable();
        boolean isSDKFeautureManual = QMiCommon.SDKFeauture.Manual
                .isEnable();

        LogUtil.i(TAG, "isSDKFeautureMoment:" + isSDKFeautureMoment + ",isSDKFeautureManual:"
                + isSDKFeautureManual);
        // Example: moment enabled, manual disabled, recordType TYPE_MANUAL, so the second check
        // below asks the controller to dismiss the dialog; the constructor still finishes and
        // registers both listeners.
        if (isSDKFeautureMoment && isSDKFeautureManual) { // 多类型时
            mIsTwoType = true;
        } else {
            mIsTwoType = false;
            if (mCurRecordType == LocalVideoListManagerDialog.TYPE_MOMENT && !isSDKFeautureMoment) { // 点击时是单类数组妙趣，但是sdk不支持此功能
                SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
            }

            if (mCurRecordType == LocalVideoListManagerDialog.TYPE_MANUAL && !isSDKFeautureManual) {// 点击时是单类手动视频，但是sdk不支持此功能
                SrpUIController.getInstance().dismissLocalVideoListManagerDialog();
            }

        }

        // Listeners are registered here, not in onCreate. The close button and onDestroy remove
        // them.
        registerAllListeners();
    }

    // 注册回调监听录制视频状态
    public void registerRecordSuccessStatusEvent() {
        // Listens for code 2 on "RecorderStatusNotify", which is the only code
        // recordSuccessStatusListener acts on.
        EventCenter.getInstance().addUIObserver(recordSuccessStatusListener, "RecorderStatusNotify",
                2);
    }

    // 注册回调监听小红点状态
    private void registerRedDotStatusEvent() {
        // Registers codes 1 and 0, which redDotStatusListener maps to hiding and showing the dot.
        EventCenter.getInstance().addUIObserver(redDotStatusListener, "redDotNotify", 1,
                0);
    }

    protected void onCreate() {
        super.onCreate();
        // The content view must exist before initUI, because every findViewById there depends on
        // it.
        setContentView(R.layout.layout_video_list_dialog_type_control);
        initUI();
        getAttributes().gravity = Gravity.CENTER;
    }

    protected void onDestroy() {
        removeAllListeners();
        if (viewManual != null) {
            viewManual.onDestroy();
        }
        if (viewMoment != null) {
            viewMoment.onDestroy();
        }
        super.onDestroy();
    }

    private void initUI() {
        mSelectTab = (RelativeLayout) this.findViewById(R.id.select_tab);
        momentBtn = (Button) this.findViewById(R.id.moment_video_btn);
        manualBtn = (Button) this.findViewById(R.id.manual_video_btn);
        closeBtn = (Button) this.findViewById(R.id.btn_close_common);
        mRedDot = (ImageView) this.findViewById(R.id.red_dot);
        viewContainer = (FrameLayout) this.findViewById(R.id.view_container);

        // A null title leaves the button text from the layout unchanged.
        if (moments != null) {
            momentBtn.setText(moments);
        }
        momentBtn.setBackgroundResource(R.drawable.btn_click_selector);
        if (manual != null) {
            manualBtn.setText(manual);
        }
        manualBtn.setBackgroundResource(R.drawable.btn_click_selector);

        // The dot starts from the stored setting, so it matches what earlier sessions left behind.
        initRedDot();

        momentBtn.setOnClickListener(this);
        manualBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // Tab bar visibility first, then the list for mCurRecordType, then button states and the
        // shown-list flags.
        initTab();
        initView();
        setCurTab();
    }

    private void initRedDot() {
        mIsShowRedDot = RecordSettings.getInstance().isRedDotShow();
        setShowRedDot(mIsShowRedDot);
    }

    private void initTab() {
        if (mSelectTab != null) {
            if (mIsTwoType) {
                mSelectTab.setVisibility(View.VISIBLE);
            } else {
                mSelectTab.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        if (viewContainer != null) {
            // Emptying the container keeps a single list on screen; the layouts stay in their
            // fields and are reused when the user switches back.
            viewContainer.removeAllViews();
        }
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

    private void viewContainerAddView(FrameLayout frameView) {
        if (viewContainer != null) {
            viewContainer.addView(frameView);
        }
    }

    private void setCurTab() {
        if (momentBtn != null && manualBtn != null) {
            // Besides styling the buttons, this records which list was shown and whether the
            // moment tab is current; removeNewVieoLabelCache reads both when the panel closes.
            if (mCurRecordType == TYPE_MOMENT) {
                mIsAddViewMoment = true;
                mIsStayViewMoment = true;
                momentBtn.setSelected(true);
                manualBtn.setSelected(false);
                momentBtn.setTextColor(mContext.getResources().getColor(
                        R.color.white));
                manualBtn.setTextColor(mContext.getResources().getColor(
                        R.color.local_video_tab_txt_color));
            } else {
                mIsAddViewManual = true;
                mIsStayViewMoment = false;
                momentBtn.setSelected(false);
                manualBtn.setSelected(true);
                manualBtn.setTextColor(mContext.getResources().getColor(
                        R.color.white));
                momentBtn.setTextColor(mContext.getResources().getColor(
                        R.color.local_video_tab_txt_color));
            }
        }
    }

    /**
     * Does nothing while mRedDot is null, for example when a queued handler message runs before
     * initUI; the handler still stores the value in RecordSettings.
     */
    private void setShowRedDot(boolean isShow) {
        if (mRedDot != null) {
            if (isShow) {
                mRedDot.setVisibility(View.VISIBLE);
                mIsChangeTab = false;
            } else {
                mRedDot.setVisibility(View.GONE);
                mIsChangeTab = true;
            }
        }
    }

    public static int getCurVideoListType() {
        return mCurRecordType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moment_video_btn: {
                // Clicking the tab that is already current does nothing.
                if (mCurRecordType != TYPE_MOMENT) {
                    mCurRecordType = TYPE_MOMENT;
                    switchTabEvent();
                }
                break;
            }
            case R.id.manual_video_btn: {
                if (mCurRecordType != TYPE_MANUAL) {
                    mCurRecordType = TYPE_MANUAL;
                    switchTabEvent();
                }
                break;
            }
            case R.id.btn_close_common: {
                // Closing from the manual tab clears the dot on screen and in settings, and
                // broadcasts code 1, the code redDotStatusListener treats as hide.
                if (mCurRecordType == TYPE_MANUAL) {
                    mRedDot.setVisibility(View.GONE);
                    RecordSettings.getInstance().setOpenRedDot(false);
                    BaseRecordTask.getInstance().broadcastRedDotEvent(
                            1);
                }
                // -1 matches neither tab constant.
                mCurRecordType = -1;
                // Removing the observers before finish stops new event callbacks; messages already
                // queued on mRedDotHandler still run.
                removeAllListeners();
                removeNewVieoLabelCache();
                finish();
                break;
            }
        }
    }

    private void switchTabEvent() {
        // A tab switch hides the dot through the handler, closes any delete warning, restyles the
        // buttons and then swaps the visible list.
        sendMsg(0, false);
        SrpUIController.getInstance().dimissDeleteVideoWarn();
        setCurTab();
        initView();
        BaseRecordTask.getInstance().broadcastRedDotEvent(1);
    }

    private void registerAllListeners() {
        registerRedDotStatusEvent();
        registerRecordSuccessStatusEvent();
    }

    private void removeAllListeners() {
        EventCenter.getInstance().removeObserver(redDotStatusListener);
        EventCenter.getInstance().removeObserver(recordSuccessStatusListener);
    }

    /**
     * Flags are cleared after use, so a second call clears no labels; the manual list also gets
     * the tab and dot flags to decide about its upload-success cache.
     */
    private void removeNewVieoLabelCache() {
        if (viewMoment != null) {
            if (mIsAddViewMoment) {
                viewMoment.removeMomentNewVideoLabel();
            }
            mIsAddViewMoment = false;
        }

        if (viewManual != null) {
            if (mIsAddViewManual) {
                viewManual.removeManualNewVideoLabel();
                viewManual
                        .removeManualUploadSuccessTips(mIsStayViewMoment, mIsChangeTab);
            }
            mIsAddViewManual = false;
        }
    }

    private Observer recordSuccessStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            // Only code 2 is handled; params[0] is the record type, with -1 when absent, and
            // params[1] the file path.
            if (event == null || event.what != 2) {
                return;
            }
            Object[] params = (Object[]) event.params;
            int recordType = PluginCMDParser.parser(params, 0, -1);
            if (recordType == 1) {
                String filePath = (String) PluginCMDParser.parser(params, 1);
                // Skips repeat notifications for the same path; two notifications for one file
                // trigger only one red dot and one refresh.
                if (filePath != null
                        && (recordVideoFile == null || !recordVideoFile.equals(filePath))) {
                    recordVideoFile = filePath;
                    // Shows the dot and sends code 1 on "localVideoNotify" with the path, which
                    // makes ManualVideoListLayout reload its list.
                    sendMsg(0, true);
                    EventCenter.getInstance().notify(
                            new EventSource("localVideoNotify"),
                            1,
                            Event.EventRank.NORMAL,
                            recordVideoFile);
                }
            }
        }
    };

    // 监听小红点状态
    private Observer redDotStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event != null) {
                // Code 1 hides the dot and code 0 shows it; any other code is ignored.
                if (event.what == 1) {
                    try {
                        sendMsg(0, false);
                    } catch (Exception ex) {
                        LogUtil.e(TAG, ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                } else if (event.what == 0) {
                    try {
                        sendMsg(0, true);
                    } catch (Exception ex) {
                        LogUtil.e(TAG, ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Goes through a main-looper Handler so that observer callbacks can change the dot view
     * whatever thread they run on.
     */
    private void sendMsg(int type, Object obj) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = obj;
        mRedDotHandler.sendMessage(msg);
    }

    private static final int WHAT_RED_DOT = 0;

    private Handler mRedDotHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RED_DOT: {
                    // obj must be a Boolean; every sendMsg call in this class passes type 0 with a
                    // boolean.
                    boolean isShowRedDot = (Boolean) msg.obj;
                    setShowRedDot(isShowRedDot);
                    // Stores the new state so that initRedDot restores it the next time a panel
                    // opens.
                    RecordSettings.getInstance().setOpenRedDot(isShowRedDot);
                    break;
                }
                default: {

                }
            }
        };
    };
}
