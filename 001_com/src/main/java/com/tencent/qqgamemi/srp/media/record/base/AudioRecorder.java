/*
 * Abstracts an audio capture source: init prepares it, read copies samples into an array or
 * ByteBuffer, getters report the format, and stop and release end it.
 */
package com.tencent.qqgamemi.srp.media.record.base;

import java.nio.ByteBuffer;

public interface AudioRecorder {
    public void stop();

    public void release();

    public int getBitsPerSample();

    public int getSampleRate();

    public int getChannelCount();

    public int getChannelMask();

    public int getBitRate();

    public int getSamplesPerFrame();

    public boolean init();

    public int read(byte[] sampleData, int offsetInBytes, int sizeOfData);
    public int read(ByteBuffer sampleData, int sizeOfData);
}
