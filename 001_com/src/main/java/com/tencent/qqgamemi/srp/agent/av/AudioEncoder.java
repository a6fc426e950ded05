/*
 * Drives AAC encoding of audio captured through AudioHookWrapper on a dedicated thread.
 * Construction builds an AudioEncoderCore from the policy and starts a max-priority thread,
 * blocking on mReadyFence until that thread reports it is ready. The thread then waits on
 * mRecordingFence until startRecording sets mRecordingRequested. While the flag holds, the thread
 * polls the native FIFO, queues one buffer of audio into the codec and drains the output to the
 * muxer. After stopRecording clears the flag, the thread queues a final end-of-stream buffer,
 * drains, releases the codec and the native recording, and clears mThreadRunning.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioEncoder implements Runnable {
    private static final String TAG = "AudioEncoder";
    private static final boolean VERBOSE = false;
    /**
     * Passed as the expected length to each nativeGetAudioData call.
     */
    protected static final int SAMPLES_PER_FRAME = 3528;
    /**
     * Milliseconds between FIFO polls; the run loop retunes it from the FIFO length.
     */
    private int mAudioHookInterval = 15;	// 15 ms

    protected static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // encapsulates the MediaCodec instance for AAC encoder
    private AudioEncoderCore mEncoderCore;
    private MediaCodec mMediaCodec;
    
    // variables for Thread
    private boolean mThreadReady;           // true if Thread is ready to go
    /**
     * volatile because reset reads it on other threads while run writes it.
     */
    private volatile boolean mThreadRunning;         // true if Thread is running
    private final Object mReadyFence = new Object();	// used to signal that Thread is ready
    private final Object mRecordingFence = new Object();
    /**
     * volatile so that the run loop sees stopRecording without taking mRecordingFence.
     */
    private volatile boolean mRecordingRequested;	// set to true when recording is requested

    public AudioEncoder(AVPolicy config) {    	
        init (config);
    }

    private void init(AVPolicy config) {
        mEncoderCore = new AudioEncoderCore(config.getNumAudioChannels(),
        		config.getAudioBitrate(), config.getAudioSamplerate(), config.getMuxer());
        // Cleared so that sendAudioToEncoder fetches the codec of the new core on first use after
        // a reset.
        mMediaCodec = null;

        mThreadReady = false;
        mThreadRunning = false;
        mRecordingRequested = false;

        // Returns only after the new thread has set mThreadReady.
        startThread();
    }

    public void startRecording() {
        synchronized (mRecordingFence) {
            mRecordingRequested = true;
            // Wakes the thread that is parked in run waiting for recording to be requested.
            mRecordingFence.notify();
        }
    }

    public void stopRecording() {
        Log.i(TAG, "stopRecording");
        synchronized (mRecordingFence) {
            Log.i(TAG, "mRecordingRequested=false");
            // Only clears the flag; the thread notices it at its next check and then does the
            // end-of-stream flush, so encoding is still running when this returns.
            mRecordingRequested = false;
        }
    }

    public void reset (AVPolicy c) {
        synchronized (mReadyFence) {
            // Waits while the thread runs with no recording requested; run's final notifyAll wakes
            // it once mThreadRunning is false. If recording is requested again, the wait ends
            // early and the error below is logged.
            while (mThreadRunning && !mRecordingRequested) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        if (mThreadRunning) {
            Log.e(TAG, "reset called before stop completed");
        }
        init (c);
    }

    public boolean isRecording() {
        return mRecordingRequested;
    }

    private void startThread() {
        synchronized (mReadyFence) {
            // mThreadRunning becomes true only once recording begins, so a thread still waiting
            // for startRecording is not detected here.
            if (mThreadRunning) {
                Log.w(TAG, "Audio thread running when start requested");
            } else {
                Thread audioThread = new Thread(this, "AudioEncoder");
                audioThread.setPriority(Thread.MAX_PRIORITY);
                audioThread.start();
                // The loop guards against spurious wakeups; run sets mThreadReady under the same
                // lock before it notifies.
                while (!mThreadReady) {
                    try {
                        mReadyFence.wait();
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        long last_time = 0;

        synchronized (mReadyFence) {
            mThreadReady = true;
            mReadyFence.notify();
        }
        
        // Wait here for real recording to start.
        synchronized (mRecordingFence) {
        	while (mRecordingRequested == false) {
				try {
					mRecordingFence.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }
        
        mThreadRunning = true;
        AudioHookWrapper.nativeStartRecord();
        
        while (mRecordingRequested) {
            // With an interval of 15, a poll runs once more than 15 ms have passed since the last
            // poll; otherwise the thread sleeps 5 ms and checks again.
            if (System.currentTimeMillis() - last_time > mAudioHookInterval) {
            	last_time = System.currentTimeMillis();
                int len = AudioHookWrapper.nativeGetAudioFIFOLen();
            	if (len > 0) {
            		sendAudioToEncoder(false);
            		
            		// Adjust sample interval according to FIFO length
            		if (len > 5) {
            			// A backlog over 5 polls on every pass, a backlog of 1 waits 20 ms, and 2
            			// to 5 keeps 15 ms; for example, a length of 3 sets 15.
            			mAudioHookInterval = 0;
            		} else if (len <= 1) {
            			mAudioHookInterval = 20;
            		} else {
            			mAudioHookInterval = 15;
            		}

            		// Drains without end of stream, so it returns as soon as the codec has no
            		// output ready.
            		mEncoderCore.drainEncoder(false);
            	} else {
            		// Nothing got, should wait for a long time
            		mAudioHookInterval = 25;
            	}
            } else {
            	// Checked again because stopRecording can clear the flag between the loop test and
            	// this point.
            	if (mRecordingRequested) {
            		try {
            			Thread.sleep(5);
            		} catch (InterruptedException e) {
            			e.printStackTrace();
            		}
            	} else {
            		Log.d(TAG, "Audio Recording stop!");
            		break;
            	}
			}
        }

        Log.d(TAG, "Audio Recording exit!");
        mThreadReady = false;

        // The final buffer carries the end-of-stream flag. The drain with true then waits for the
        // codec to emit it, or force-stops the muxer after too many empty polls.
        sendAudioToEncoder(true);
        mEncoderCore.drainEncoder(true);
        mEncoderCore.release();
        AudioHookWrapper.nativeStopRecord();

        synchronized (mReadyFence) {
            // Cleared under mReadyFence, with notifyAll, so that a waiting reset can go on.
            mThreadRunning = false;
            mReadyFence.notifyAll();
        }
    }

    private void sendAudioToEncoder(boolean endOfStream) {
    	final long[] timestamp = new long[1];

    	if (endOfStream)
    		Log.d(TAG, "00000");

        if (mMediaCodec == null)
        	mMediaCodec = mEncoderCore.getMediaCodec();

        try {
        	if (endOfStream)
        		Log.d(TAG, "11111111111");
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();

            // A timeout of -1 blocks until the codec frees an input buffer; a negative index skips
            // queuing.
            int audioInputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);

            if (endOfStream)
            	Log.d(TAG, "22222222");

            if (audioInputBufferIndex >= 0) {
            	ByteBuffer inputBuffer = inputBuffers[audioInputBufferIndex];
            	inputBuffer.clear();    // Set position 0 and limit max
            		
            	if (endOfStream)
                	Log.d(TAG, "3333333");

            	// The native side fills the direct buffer and writes the capture time into
            	// timestamp[0]; a returned length of 0 is still queued.
            	int audioInputLength = AudioHookWrapper.nativeGetAudioData(inputBuffer, SAMPLES_PER_FRAME, timestamp);
            	if (audioInputLength == 0) {
            		Log.e(TAG, "Get nothing from AudioHook!");
            	}

            	if (endOfStream)
            		Log.d(TAG, "44444");

            	// Scaled by 1000 to give the microsecond presentation time that MediaCodec uses;
            	// for example, 1500 becomes 1500000.
            	long audioAbsolutePtsUs = timestamp[0] * 1000;
            	if (endOfStream) {
            		Log.d(TAG, "EOS received in sendAudioToEncoder");
            		mMediaCodec.queueInputBuffer(audioInputBufferIndex, 0, audioInputLength, audioAbsolutePtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            	}
            	else
            	{
            		mMediaCodec.queueInputBuffer(audioInputBufferIndex, 0, audioInputLength, audioAbsolutePtsUs, 0); 
            	}
            }

        	if (endOfStream)
        		Log.d(TAG, "3333333");
        }catch (Throwable t) {
        	// Any throwable is logged and swallowed, so the run loop keeps going.
        	Log.e(TAG, "_offerAudioEncoder exception");
        	t.printStackTrace();
        }
    }
    
}
