/*
 * Contract for a PCM provider: the encoder reads sample bytes through readSamples, sizes and
 * configures its codec from the format getters, and finally calls stop and release.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import java.nio.ByteBuffer;

public interface AudioSource {
	public int readSamples(ByteBuffer buffer, int size);
	
	public boolean isEnabled();
	
	public void release();
	
	public int getMaxInputSize();
	
	public int getSampleRate();
	
	public int getChannelCount();
	
	public int getChannelMask();
	
	public int getBitDepth();
	
	public int getBitRate();
	
	public void stop();
}
