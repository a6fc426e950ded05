/*
 * Encodes microphone audio from MyAudioRecord into a mono AAC-LC track at 44.1 kHz and 64 kbit/s.
 * prepare configures and starts the codec. startRecording then runs a reader thread that pulls PCM
 * frames, queues them through the base class's encode and asks the drain thread to pass them to
 * the muxer. The reader ends on a stop request, at end of stream or when the codec throws, and its
 * finally block stops and releases the audio record.
 */
package com.tencent.qqgamemi.srp.media.newapi;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The audio track: AAC from the microphone that MyAudioRecord has opened, read on a thread of
 * its own.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;

    private final MyAudioRecord mAudioRecord;
    private Thread mAudioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, MyAudioRecord audioRecord) {
        super(muxer, listener);
        mAudioRecord = audioRecord;
    }

    @Override
    void prepare() throws IOException {
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        // The input size limit equals the byte count of each read below, so one read always fits
        // one codec input buffer.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MyAudioRecord.SAMPLES_PER_FRAME * 2);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    @Override
    void startRecording() {
        super.startRecording();
        // The null check means a second startRecording call does not start a second reader on the
        // same audio record.
        if (mAudioThread == null) {
            mAudioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ByteBuffer buf = ByteBuffer.allocateDirect(MyAudioRecord.SAMPLES_PER_FRAME * 2);
                    try {
                        // The loop exits as soon as capture ends, a stop is requested or the
                        // end-of-stream buffer has been queued.
                        while (mIsCapturing && !mRequestStop && !mIsEOS) {
                            buf.clear();
                            final int readBytes = mAudioRecord.read(buf, MyAudioRecord.SAMPLES_PER_FRAME * 2);
                            if (readBytes > 0) {
                                // Setting the position to the bytes read and then flipping gives
                                // position 0 and limit readBytes, the window that encode copies
                                // from.
                                buf.position(readBytes);
                                buf.flip();
                                encode(buf, readBytes, getPTSUs());
                                // After each queued frame the drain thread gets a request, so
                                // encoded output reaches the muxer without waiting for the 10 ms
                                // timed drain.
                                frameAvailableSoon();
                            }
                        }
                        // This final request is refused if the loop ended because of a stop
                        // request.
                        frameAvailableSoon();
                    } catch (final Exception e) {
                        // the codec ended under us (stop); the track ends with what it has
                        Log.w("MediaAudioEncoder", "audio thread ends: " + e);
                    } finally {
                        // The finally block stops and releases the recorder on every exit,
                        // including the exception path.
                        mAudioRecord.stop();
                        mAudioRecord.release();
                    }
                }
            }, "AudioThread");
            mAudioThread.start();
        }
    }
}
