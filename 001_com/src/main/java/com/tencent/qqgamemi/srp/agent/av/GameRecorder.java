/*
 * Static front end that owns one video and one audio encoder, built from a shared EncoderConfig,
 * and steps them through a RecorderState lifecycle. Calls must come in the order initialize,
 * startRecording, stopRecording, release. Each step checks the current state and throws, logs or
 * does nothing when called out of order. Between start and stop, rendering code wraps each frame
 * in beginFrame and endFrame, which forward to the video encoder.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.content.Context;
import android.util.Log;

public class GameRecorder {
    private static String TAG = "GameRecorder";
    protected static VideoEncoder videoEncoder = null;
    protected static AudioEncoder audioEncoder = null;
    protected static StreamSink streamSink = null;
    private static Context context;
    private static int bitRate = 0;
    private static RecorderState state = RecorderState.UNINITIALIZED;
    private static HeadsetPlugReceiver headsetReceiver = null;

    public static void initialize(Context context, String outputFilePath, String streamUrl, int screenRatio, int bitRate, int fps) {
        // Re-initializing is allowed only from UNINITIALIZED or RELEASED; any other state only
        // logs and keeps the existing encoders.
        if (state != RecorderState.UNINITIALIZED && state != RecorderState.RELEASED) {
            Log.e(TAG, "GameRecorder is readly initialized!  mState:" + state);
        } else {
            GameRecorder.context = context;
            EncoderConfig config = new EncoderConfig(outputFilePath, streamUrl, screenRatio, bitRate, fps);
            videoEncoder = new VideoEncoder(config);
            audioEncoder = new AudioEncoder(config);
            GameRecorder.bitRate = bitRate;

            state = RecorderState.INITIALIZED;
        }
    }

    public static void startRecording() {
        if (state != RecorderState.INITIALIZED) {
            throw new IllegalArgumentException("startRecording called in invalid state");
        } else {
            videoEncoder.requestStart();
            audioEncoder.startRecording();
            state = RecorderState.RECORDING;
        }
    }

    public static void stopRecording() {
        if (state == RecorderState.RECORDING) {
            videoEncoder.stopRecording();
            audioEncoder.stopRecording();
            state = RecorderState.STOPPED;
        }
    }

    public static void release() {
        // The headset receiver is unregistered whatever the state, so this part runs even when the
        // state check below fails.
        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }

        // Only a STOPPED recorder releases the video encoder, and nulling it afterwards makes
        // beginFrame and endFrame return false.
        if (state == RecorderState.STOPPED) {
            videoEncoder.release();
            videoEncoder = null;
            state = RecorderState.RELEASED;
        }
    }

    public static boolean beginFrame(int width, int height) {
        return videoEncoder != null ? videoEncoder.beginFrame(width, height) : false;
    }

    public static boolean endFrame() {
        return videoEncoder != null ? videoEncoder.endFrame() : false;
    }
}
