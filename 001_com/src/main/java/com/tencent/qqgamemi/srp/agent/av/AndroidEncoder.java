/*
 * Base for MediaCodec encoders that write into a shared Muxer. drainEncoder pulls encoded output
 * and registers the track when the output format appears. It copies each output buffer into one
 * preallocated direct buffer and passes that copy to the muxer. All drain work holds the muxer's
 * monitor, so encoders sharing one muxer never run their drain loops at the same time. Subclasses
 * must set mEncoder, mBufferInfo and mMuxer before draining, and must report through
 * isSurfaceInputEncoder which stream they carry.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

@TargetApi(16)
public abstract class AndroidEncoder 
{
	private static final String TAG = "AndroidEncoder";
	private static final boolean VERBOSE = true;
	protected MediaCodec mEncoder;
	protected MediaCodec.BufferInfo mBufferInfo;
	protected Muxer mMuxer;
	protected int mTrackIndex;
	/**
	 * Capacity of the reusable copy buffer; an output buffer larger than this ends the drain
	 * instead of being copied.
	 */
	private final int MAX_FRAME_SIZE = 8294400;
	/**
	 * volatile so that a flag set by signalEndOfStream on another thread is seen by the draining
	 * thread.
	 */
	protected volatile boolean mForceEos = false;
	
	public AndroidEncoder() {
		// Allocated once per encoder and reused for every sample, so each copy overwrites the one
		// before it.
		mDequData = ByteBuffer.allocateDirect(MAX_FRAME_SIZE);
	}
	
	public void signalEndOfStream() {
		mForceEos = true;
	}
	
	public void release() {
		if (mMuxer != null) {
			// The muxer is told before the codec is stopped, and the codec is nulled so that a
			// second release skips it.
			mMuxer.onEncoderReleased(mTrackIndex);
		}
		if (mEncoder != null) {
			mEncoder.stop();
			mEncoder.release();
			mEncoder = null;
			Log.i(TAG, "Released encoder");
		}
	}
	
	/**
	 * Counts empty polls during end-of-stream drains; it is never reset, so the count adds up
	 * across drain calls on this encoder.
	 */
	int mEosSpinCount = 0;
	final int MAX_EOS_SPINS = 10;
	
	private ByteBuffer mDequData ;
	
	public void drainEncoder(boolean endOfStream) {
		
		final int TIMEOUT_USEC = 1000;
		synchronized (mMuxer) {
			if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ") track: " + mTrackIndex);
			
			ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
			while (true) {
				int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					    // no output available yet
					if (!endOfStream) {
						break; // out of while
					} else {
						mEosSpinCount += 1;
						if (mEosSpinCount > MAX_EOS_SPINS) {
							Log.i(TAG, "Force shutting down Muxer");
							mMuxer.forceStop();
							break; // out of while
						}
						if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
					}
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					    // not expected for an encoder
					encoderOutputBuffers = mEncoder.getOutputBuffers();
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					    // should happen before receiving buffers, and should only happen once
					    final MediaFormat newFormat = mEncoder.getOutputFormat();
					    // The track is registered here, on the format change, and the returned
					    // index tags every later write from this encoder.
					    mTrackIndex = mMuxer.addTrack(newFormat);
				} else if (encoderStatus < 0) {
					// let's ignore it
					Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
					        encoderStatus);
				} else { // encoderStatus >= 0
					    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
					    if (encodedData == null) {
					        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
					                	" was null");
					    }
					    
					    mDequData.clear();
					    // An oversized output buffer ends the drain loop, and nothing is written
					    // for it.
					    if (!(encodedData.capacity() <= MAX_FRAME_SIZE)) {
					    	
					    	Log.w(TAG, "encodedData is bigger than MAX_FRAME_SIZE: " + encodedData.capacity());
							break;
						}
					    mDequData.put(encodedData);

		    			if (mBufferInfo.size >= 0) {
							    // adjust the ByteBuffer values to match BufferInfo
							    mDequData.position(mBufferInfo.offset);
							    mDequData.limit(mBufferInfo.offset + mBufferInfo.size);
							    
							    if (mForceEos) {
							    	// Setting the flag makes the end-of-stream check below leave
							    	// the loop after this write.
							    	mBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
							        Log.i(TAG, "Forcing EOS");
							    }
							    if(isSurfaceInputEncoder()) {
								    if (VERBOSE) Log.d(TAG, "sent video :" + mBufferInfo.size + " bytes to muxer, \t ts=" +
								            mBufferInfo.presentationTimeUs + "  track " + mTrackIndex);
				                } else {
				    			    if (VERBOSE) Log.d(TAG, "sent audio :" + mBufferInfo.size + " bytes to muxer, \t ts=" +
				    			                    mBufferInfo.presentationTimeUs + "  track " + mTrackIndex);
				                }	
					   
							    // The copy goes to the muxer along with the codec and its buffer
							    // index; this class never calls releaseOutputBuffer itself.
							    mMuxer.writeSampleData(mEncoder, mTrackIndex, encoderStatus, mDequData, mBufferInfo);
			    				
						}
					
						if ( (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							
							if (!endOfStream)
								Log.w(TAG, "reached end of stream unexpectedly");
							else if (VERBOSE) Log.d(TAG, "end of stream reached for track " + mTrackIndex);
							break;      // out of while
						}
				}
			}
			
			if (endOfStream) {
				if (VERBOSE) {
					if(isSurfaceInputEncoder())
						Log.i(TAG, "final video drain complete");
					else
						Log.i(TAG, "final audio drain complete");
				}
			}
		}
	}
	
	protected abstract boolean isSurfaceInputEncoder();

}
