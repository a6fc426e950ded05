/*
 * Hands encoded video and AAC audio to a native live-streaming library instead of a file. Each
 * encoder registers through addTrack; once both tracks exist, the native session starts and
 * receives the user info built in the constructor. writeSampleData then sorts every buffer into
 * codec config, empty, too early or payload. Video key frames are sent prefixed with the cached
 * codec config, and audio frames are wrapped in a 7-byte ADTS header. When every added track has
 * signalled end of stream, the native session is stopped.
 */
package com.tencent.qqgamemi.srp.agent.av;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class RemoteMuxer extends Muxer {
    private ByteBuffer codecConfigBuffer;
    private int configLength;
    private int packetCount;
    private boolean started;
    private final int adtsHeaderSize;
    private final int audioObjectType;
    LiveUserInfo userInfo;
    private int sampleRateIndex;
    private int channelConfig;
    private byte[] adtsHeader;
    private int audioFrameLength;
    private int adtsFrameLength;

    public native boolean StartLive();

    public native boolean SetUserInfo(LiveUserInfo userInfo);

    public native boolean SendVideoData(ByteBuffer data, int length, boolean keyFrame, long timestampMs);

    public native boolean SendAudioData(ByteBuffer data, int length, long timestampMs);

    public native boolean StopLive();

    static {
        // The native methods above resolve only after this library has loaded, which happens when
        // the class is first initialized.
        System.loadLibrary("live");
    }

    /**
     * Private, so instances come only from create; the parent gets no output path or format
     * because nothing is written to a file.
     */
    private RemoteMuxer(EncoderConfig config) {
        super(null, null);
        this.adtsHeaderSize = 7;
        this.audioObjectType = 2;
        this.sampleRateIndex = 4;
        this.channelConfig = 1;
        this.configLength = 0;
        this.packetCount = 0;
        this.started = false;

        // live part
        this.userInfo = new LiveUserInfo();
        this.userInfo.h = config.getBitRate() / 1000;
        this.userInfo.f = config.getWidth();
        this.userInfo.e = config.getHeight();
        this.userInfo.d = config.getScreenRatio();

        this.userInfo.b = 8000;
        this.userInfo.a_3 = 101;
        this.userInfo.a = config.getAccount();
        this.userInfo.g = config.getSignature();
        this.userInfo.c = 20001;
        this.adtsHeader = new byte[1024];
        this.channelConfig = config.getChannelCount();
    }

    public static RemoteMuxer create(EncoderConfig config) {
        return new RemoteMuxer(config);
    }

    @Override
    public int addTrack(MediaFormat format) {
        super.addTrack(format);
        if (this.started) {
            throw new RuntimeException("format changed twice");
        } else {
            // Tracks are keyed by mime type, not by call order: video gives 0 and audio gives 1,
            // and any other type returns -1.
            int trackIndex = -1;
            String mime = format.getString("mime");
            if (mime.compareTo("video/avc") == 0) {
                trackIndex = 0;
            } else if (mime.compareTo("audio/mp4a-latm") == 0) {
                trackIndex = 1;
            }

            // The session starts only once the second track is added, so samples arriving earlier
            // are dropped in writeSampleData.
            if (this.hasBothTracks()) {
                this.startLiveSession();
            }

            return trackIndex;
        }
    }

    protected void startLiveSession() {
        this.StartLive();
        this.SetUserInfo(this.userInfo);
        this.started = true;
    }

    protected void stopLiveSession() {
        this.started = false;
    }

    @Override
    public void writeSampleData(MediaCodec encoder, int trackIndex, int bufferIndex, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // Calling the parent first counts an end-of-stream buffer before the finished checks below
        // run.
        super.writeSampleData(encoder, trackIndex, bufferIndex, encodedData, bufferInfo);
        ++this.packetCount;
        // Flag 2 marks codec config. Only the video config is kept, for replay before key frames;
        // the audio config is released unused.
        if ((bufferInfo.flags & 2) != 0) {
            if (trackIndex == 0) {
                this.cacheConfig(encodedData, bufferInfo);
                encoder.releaseOutputBuffer(bufferIndex, false);
            } else {
                encoder.releaseOutputBuffer(bufferIndex, false);
            }

        } else if (bufferInfo.size == 0) {
            encoder.releaseOutputBuffer(bufferIndex, false);
            if (this.started && this.allTracksFinished()) {
                Log.i("RemoteMuxer", "RemoteMuxter Shutting down");
                this.stopLiveSession();
                this.StopLive();
            }
        } else if (!this.started) {
            Log.e("RemoteMuxer", "writeSampleData called before muxer started. Ignoring packet. Track index: " + trackIndex + " tracks added: " + this.addedTracks);
            encoder.releaseOutputBuffer(bufferIndex, false);
        } else {
            // The ADTS header is written in place before position and limit are set, because
            // writing it grows bufferInfo.size by 7.
            if (trackIndex == 1) {
                this.addAdtsHeader(encodedData, bufferInfo);
            }

            ((Buffer) encodedData).position(bufferInfo.offset);
            ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
            // Times become microsecond offsets from the first sample and are divided by 1000 for
            // the native calls.
            bufferInfo.presentationTimeUs = this.computeTimestamp(bufferInfo.presentationTimeUs, trackIndex);
            if (!this.allTracksFinished()) {
                if (trackIndex == 0) {
                    // Flag 1 marks a key frame. It is appended after the cached config and sent as
                    // one buffer of config length plus frame size.
                    if ((bufferInfo.flags & 1) != 0) {
                        this.replayConfig(encodedData, bufferInfo);
                        this.SendVideoData(this.codecConfigBuffer, this.configLength + bufferInfo.size, true, bufferInfo.presentationTimeUs / 1000L);
                    } else {
                        this.SendVideoData(encodedData, bufferInfo.size, false, bufferInfo.presentationTimeUs / 1000L);
                    }
                } else {
                    this.SendAudioData(encodedData, bufferInfo.size, bufferInfo.presentationTimeUs / 1000L);
                }
            }

            encoder.releaseOutputBuffer(bufferIndex, false);
            // Repeating the check here lets a payload buffer that carries end of stream also shut
            // the session down.
            if (this.allTracksFinished()) {
                Log.i("RemoteMuxer", "RemoteMuxter Shutting down");
                this.stopLiveSession();
                this.StopLive();
            }

        }
    }

    /**
     * Copies the config bytes into a new direct buffer sized to the source buffer's capacity, then
     * restores the source position to its offset.
     */
    private void cacheConfig(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        this.configLength = bufferInfo.size;
        this.codecConfigBuffer = ByteBuffer.allocateDirect(encodedData.capacity());
        byte[] codecConfig = new byte[bufferInfo.size];
        ((Buffer) encodedData).position(bufferInfo.offset);
        encodedData.get(codecConfig, 0, bufferInfo.size);
        ((Buffer) encodedData).position(bufferInfo.offset);
        this.codecConfigBuffer.put(codecConfig, 0, bufferInfo.size);
    }

    private void replayConfig(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        ((Buffer) this.codecConfigBuffer).position(this.configLength);
        this.codecConfigBuffer.put(encodedData);
    }

    private void addAdtsHeader(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        // A 364-byte AAC frame gives an ADTS frame of 371 bytes. The payload is copied into the
        // scratch array after the 7 header bytes, and header plus payload are then written back
        // into the encoder buffer from its offset.
        this.audioFrameLength = bufferInfo.size;
        this.adtsFrameLength = this.audioFrameLength + 7;
        this.fillAdtsHeader(this.adtsHeader, this.adtsFrameLength);
        encodedData.get(this.adtsHeader, 7, this.audioFrameLength);
        ((Buffer) encodedData).position(bufferInfo.offset);
        ((Buffer) encodedData).limit(bufferInfo.offset + this.adtsFrameLength);

        try {
            encodedData.put(this.adtsHeader, 0, this.adtsFrameLength);
            ((Buffer) encodedData).position(bufferInfo.offset);
            bufferInfo.size = this.adtsFrameLength;
        } catch (BufferOverflowException e) {
            Log.w("RemoteMuxer", "BufferOverFlow adding ADTS header");
            encodedData.put(this.adtsHeader, 0, this.adtsFrameLength);
        }

    }

    // Writes the 7-byte ADTS header for an AAC frame of the given total length.
    private void fillAdtsHeader(byte[] packet, int packetLength) {
        packet[0] = -1;
        packet[1] = -7;
        // With the default index 4 and one channel, this byte is 64 + 16 + 0 = 80.
        packet[2] = (byte) (64 + (this.sampleRateIndex << 2) + (this.channelConfig >> 2));
        // The frame length is split over bytes 3 to 5. For 371, the bits above 11 put 0 here, (371
        // & 2047) >> 3 puts 46 in byte 4, and ((371 & 7) << 5) + 31 puts 127 in byte 5.
        packet[3] = (byte) (((this.channelConfig & 3) << 6) + (packetLength >> 11));
        packet[4] = (byte) ((packetLength & 2047) >> 3);
        packet[5] = (byte) (((packetLength & 7) << 5) + 31);
        packet[6] = -4;
    }

    @Override
    public void release() {
        // Only clears the started flag; StopLive is called only from the end-of-stream paths in
        // writeSampleData.
        this.stopLiveSession();
    }
}
