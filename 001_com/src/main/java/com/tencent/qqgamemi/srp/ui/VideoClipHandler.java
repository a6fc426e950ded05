/*
 * Handler for the clip dialog that turns message 0, carrying the range start and end in
 * milliseconds, into the selected duration. The result is stored in cutTime and shown in
 * selectedTimeText. While the video plays and no thumb is being dragged, it sends the same message
 * again timed for the next whole second of playback, so the text updates about once a second.
 * ClipProgressListener removes and re-sends this message around each drag.
 */
package com.tencent.qqgamemi.srp.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqgamemi.srp.util.TimeFormatter;

/**
 * 剪辑界面处理器。
 */
class VideoClipHandler extends Handler {
    
    final VideoClipDialog dialog;

    /**
     * 构造函数。
     * 
     * @param dialog 对话框。
     * @param looper 循环。
     */
    VideoClipHandler(VideoClipDialog dialog, Looper looper) {
        super(looper);
        this.dialog = dialog;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                dialog.rangeStartTime = msg.arg1;
                dialog.highTime = msg.arg2;
                int currentPosition = dialog.getCurrentPosition();

                // 播放中且未拖动时，在下一个整秒再刷新
                if (!dialog.isDragging && dialog.videoView.isPlaying()) {
                    // The delay lands on the next whole second; for example, at position 12340 ms
                    // it is 1000 - 340 = 660 ms.
                    sendMessageDelayed(obtainMessage(0, msg.arg1, msg.arg2), 1000 - (currentPosition % 1000));
                }

                // Whole seconds, truncated: arg1 15500 and arg2 42900 give 15 and 42, so 27
                // seconds are selected.
                int startSecond = dialog.rangeStartTime / 1000;
                int endSecond = dialog.highTime / 1000;
                int intelval = endSecond - startSecond;

                if (dialog.isLowThumbMoved && !dialog.isHighThumbMoved) {
                } else if (!dialog.isLowThumbMoved && dialog.isHighThumbMoved) {
                }

                if (intelval > Integer.MAX_VALUE) {
                    if (endSecond == dialog.totalTimeSecond) {
                        startSecond = dialog.totalTimeSecond - Integer.MAX_VALUE;
                    } else {
                        endSecond = startSecond + Integer.MAX_VALUE;
                    }
                    intelval = Integer.MAX_VALUE;
                }

                // 处理时间为负值的情况
                if (intelval < 0 && dialog.totalTimeSecond >= 0) {
                    intelval = 0;
                }
                dialog.cutTime = intelval;

                dialog.selectedTimeText
                        .setText(TimeFormatter.formatDuration(intelval));

                // The right button is enabled once the range is at least one second; a zero range
                // does not disable it here.
                if (intelval > 0) {
                    dialog.rightTextView.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }
    
}
