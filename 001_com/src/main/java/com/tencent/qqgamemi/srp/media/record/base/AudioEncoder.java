/*
 * Encodes PCM audio from an AudioSource into AAC with a MediaCodec encoder, fed from its own
 * high-priority thread. prepareCodec configures the codec from the source's sample rate, channel
 * count, channel mask and bit rate. startRecording launches an AudioThread, which waits on the
 * shared sync monitor while paused and otherwise runs encodeLoop. encodeLoop pulls byte chunks
 * from the source and passes each to encode with a presentation timestamp, until capturing ends or
 * a stop, a pause or end of stream occurs. When the thread's outer loop ends, the source is
 * stopped and then released.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Process;

import com.tencent.component.utils.logging.Logger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioEncoder extends MediaEncoder {
	/**
	 * Standard MediaCodec MIME type for AAC.
	 */
	private static final String MIME_TYPE = "audio/mp4a-latm";
	private static int STEREO_CHANNELS = 2;

	private byte[] delayBuffer = null;
	private int delayBufferLength = 0;
	private int delayIndex = 0;
	private boolean echoEnabled = false;
	private AudioThread audioThread = null;
	private final AudioSource source;

	public AudioEncoder(final Muxer muxer, EncoderListener listener, AudioSource source) {
	        super(muxer, listener);
	        this.source = source;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void prepareCodec() throws IOException {
		// Resets per-run state before configuring; -1 means no track index has been assigned yet.
		trackIndex = -1;
        isEOS = false;
        muxerStarted = false;
		final MediaCodecInfo audioCodecInfo = selectCodec(MIME_TYPE);
		// With no AAC-capable encoder, the method logs and returns without creating or starting a
		// codec in this call.
		if (audioCodecInfo == null) {
			Logger.e("MediaAudioEncoder", "Unable to find an appropriate codec for " + MIME_TYPE);
			return;
		}
		final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, source.getSampleRate(), source.getChannelCount());
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, source.getChannelMask());
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, source.getBitRate());
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, source.getChannelCount());
		// Only WwiseAudioRecorder sources set KEY_MAX_INPUT_SIZE; other sources leave the codec's
		// default input size.
		if (source instanceof WwiseAudioRecorder) {
			audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, source.getMaxInputSize());
		}
		mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mediaCodec.start();
	}
	    
	@Override
	protected void startRecording() {
		super.startRecording();
		// A thread is created only when the field is null; stopRecording clears it, so the next
		// start launches a new one.
		if (audioThread == null) {
			audioThread = new AudioThread();
			audioThread.start();
		}
    }
	    
	@Override
	protected void stopRecording() {
	   // Clearing the reference does not stop the running thread; it ends through its own loop
	   // conditions.
	   audioThread = null;
	   super.stopRecording();
	}

	private void onThreadStart() {
		
	}
	
	private void encodeLoop() throws InterruptedException {
		// Caps each read at 4096 bytes: a max input size of 8192 gives 4096, and 2048 gives 2048.
		int size = Math.min(source.getMaxInputSize(), 4096);
	    // One direct buffer is reused for every read and cleared each pass, so position and limit
	    // are reset before the source writes.
	    final ByteBuffer buf = ByteBuffer.allocateDirect(size);
	    final int bytesPerSample = source.getBitDepth() / 8;
	    int readBytes;
	    // Returns as soon as any of these flags changes, letting AudioThread either wait out a
	    // pause or exit.
	    while(isCapturing && !requestStop && !requestPause && !isEOS) {
			((Buffer) buf).clear();
			// The return value is the number of bytes written; zero or less means no data was
			// ready.
			readBytes = source.readSamples(buf, size);
			if(readBytes > 0) {
				if(echoEnabled && source.getChannelCount() != 0) {
					if(source.getChannelCount() == STEREO_CHANNELS && bytesPerSample == 2) {
						for(int i=0; i < readBytes; i++) {
							byte oldCur = buf.get(i);
							buf.put(i, (byte)((oldCur + this.delayBuffer[this.delayIndex]) / 2));
							this.delayIndex++;
							if(this.delayIndex == this.delayBufferLength) {
								this.delayIndex = 0;
							}
						}
					} else if(source.getChannelCount() < STEREO_CHANNELS && bytesPerSample == 2) {
						for(int i=0; i < readBytes; i += 2) {
							if(this.delayIndex+3 >= this.delayBufferLength) {
								this.delayIndex = 0;
							}
							byte oldCurLeft = buf.get(i);
							byte oldCurRight = buf.get(i+1);
							buf.put(i, (byte)((oldCurLeft * 2 + this.delayBuffer[this.delayIndex] + this.delayBuffer[this.delayIndex + 2]) / 4));
							buf.put(i+1, (byte)((oldCurRight * 2 + this.delayBuffer[this.delayIndex + 1] + this.delayBuffer[this.delayIndex + 3]) / 4));
							this.delayIndex += 4;
						}
					}
				}
				encode(buf, readBytes, getPTSUs());
				frameAvailableSoon();
			} else {
				// A 1 ms sleep when nothing was read keeps the loop from spinning while the source
				// is empty.
				Thread.sleep(1);
			}
		}
	}
	    
	private class AudioThread extends Thread {
		@Override
		public void run() {
			// Urgent audio priority reduces the chance of the reader falling behind the capture
			// source.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			try {
				onThreadStart();
				if(source != null) {
					try {
						while(isCapturing) {
							synchronized (sync) {
								// wait while paused
								if (isCapturing && !requestStop && requestPause) {
									try {
										sync.wait();
									} catch (InterruptedException e) {
										break;
									}
									continue;
								}
							}
							if(isCapturing && !requestStop && !requestPause) {
								// encodeLoop returns on pause, stop or end of stream, and the
								// outer loop then decides whether to wait or finish.
								encodeLoop();
								frameAvailableSoon();
							}
						}
					} finally {
						// The source is stopped and released once capturing ends, even after an exception.
						try {
							source.stop();
						} finally {
							source.release();
						}
					}
				}
			} catch(Exception e) {
				Logger.e("MediaAudioEncoder", "AudioThread#run", e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the first encoder, in MediaCodecList order, whose supported types match the MIME
	 * type ignoring case, or null if none does.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static final MediaCodecInfo selectCodec(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if(codecInfo.isEncoder()) {
				final String[] types = codecInfo.getSupportedTypes();
				for (int j = 0; j < types.length; j++) {
					if(types[j].equalsIgnoreCase(mimeType)) {
						return codecInfo;
					}
				}
			}
		}
		return null;
	}
}
