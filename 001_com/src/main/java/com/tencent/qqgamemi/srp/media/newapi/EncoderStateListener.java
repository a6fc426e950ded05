/*
 * Counts encoder start and stop callbacks for one recording and notifies the service once the
 * started or stopped count reaches trackCount, which defaults to two (audio plus video). Every
 * callback is synchronized so the counters stay consistent if encoders report from different
 * threads. setTrackCount must run before the encoders start when a recording uses a different
 * number of tracks.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.dpsrp.R;

/**
 * Encoder listener that counts started and stopped encoders
 * and reacts once all tracks have started or stopped.
 * 
 */
class EncoderStateListener implements MediaEncoderListener
{
    final ScreenRecorderService service;
    private long startTime;

    // track amount that should given (default audio & video)
    private int trackCount = 2;
    private int startedCount;
    private int stoppedCount;

    EncoderStateListener(ScreenRecorderService aService)
    {
        service = aService;
    }

    public void setTrackCount(int trackCount)
    {
        LogUtil.i("ScreenRecorderService", "trackCount:" + trackCount);
        this.trackCount = trackCount;
    }

    @Override
    public synchronized void onPrepared(MediaEncoder encoder)
    {
        LogUtil.i("ScreenRecorderService", "onPrepared:encoder=" + encoder);
    }

    @Override
    public synchronized void onStopped(MediaEncoder encoder)
    {
        LogUtil.v("ScreenRecorderService", "onStopped:encoder=" + encoder);
        stoppedCount++;
        if (stoppedCount == trackCount)
        {
            long recordTime = System.currentTimeMillis() - startTime;
            // Elapsed milliseconds are cut to whole seconds by integer division, so 95400 ms gives
            // 95.
            ScreenRecorderService.access$1300(service, recordTime / 1000L);
        }
    }

    @Override
    public synchronized void onStarted(MediaEncoder encoder)
    {
        LogUtil.i("ScreenRecorderService", "onStart:encoder=" + encoder);
        startedCount++;
        if (startedCount == trackCount)
        {
            // Set only when the last expected track starts, so the time measured in onStopped
            // covers the span in which every track was running.
            startTime = System.currentTimeMillis();
            service.onRecordStarted();
        }
    }

    @Override
    public synchronized void onError(MediaEncoder encoder)
    {
        LogUtil.e("ScreenRecorderService", "onError:encoder=" + encoder);
        // Only audio encoder errors show the tip about audio record permission; any other error is
        // only logged.
        if (encoder instanceof MediaAudioEncoder)
        {
            service.showTip(R.string.allow_audio_record_permission_tip);
        }
    }
}
