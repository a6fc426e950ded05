/*
 * Reads the audio track description of a media file, given either a path or an app asset, for use
 * when playing or recording. Both entry points open a MediaExtractor and hand it to
 * getAudioTrackFormat. That method takes the first track whose MIME type starts with audio/, as
 * found by getAudioTrackIndex. The extractor is released before the method returns, and caught
 * failures are printed and yield null. The remaining getters each read one integer key from a
 * format and return 0 when the format is null.
 */
package com.tencent.qqgamemi.srp.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.IOException;

public class MediaAudioUtils {

    /**
     * 使用MediaExtractor获得当前视频或者音频文件的音频信息，提供播放或者录制的时候使用
     *
     * @param audioPath 但前视频或者音频文件的路径地址
     * @return
     */
    public static MediaFormat getAudioFormatByMediaExtractor(String audioPath) {
        // A null or empty path returns null before any extractor is created.
        if (TextUtils.isEmpty(audioPath)) {
            return null;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaFormat mediaFormat = null;
        try {
            mediaExtractor.setDataSource(audioPath);
            mediaFormat = getAudioTrackFormat(mediaExtractor);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Released in finally, so the extractor is freed even when setDataSource or the track
            // lookup throws; in that case the method returns null.
            mediaExtractor.release();
        }
        return mediaFormat;
    }

    public static MediaFormat getAudioFormatByMediaExtractor(Context context, String filename) {
        if (context == null || TextUtils.isEmpty(filename)) {
            return null;
        }

        AssetManager assetManager = context.getAssets();
        MediaFormat mediaFormat = null;
        try {
            // An asset that cannot be opened throws IOException, which is caught below, so the
            // method returns null.
            AssetFileDescriptor fd = assetManager.openFd(filename);
            MediaExtractor extractor = new MediaExtractor();
            try {
                // The asset is addressed as a slice of a larger file, so its start offset and
                // length must be passed along with the descriptor.
                extractor.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaFormat = getAudioTrackFormat(extractor);
            } finally {
                // The extractor and the asset descriptor are both closed, in this order, whether
                // or not a format was found.
                extractor.release();
                fd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaFormat;
    }

    /**
     * 获得第一个音频通道
     *
     * @param extractor
     * @return
     * @throws Exception
     */
    public static int getAudioTrackIndex(MediaExtractor extractor) throws Exception {
        if (extractor == null) {
            return -1;
        }

        int index = -1;
        int trackCount = extractor.getTrackCount();
        // Tracks are checked in index order and the loop stops at the first audio track, so a file
        // with several audio tracks reports the lowest index; -1 means no audio track.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null && isAudioFormat(format)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 通过文件流获得第一个音频通道的format
     *
     * @param extractor
     * @return
     * @throws Exception
     */
    public static MediaFormat getAudioTrackFormat(MediaExtractor extractor) throws Exception {
        if (extractor == null) {
            return null;
        }

        int index = getAudioTrackIndex(extractor);
        MediaFormat format = null;
        if (index >= 0) {
            // The format is fetched again by index instead of reusing the one seen during the
            // scan.
            format = extractor.getTrackFormat(index);
        }
        return format;
    }

    public static boolean isAudioFormat(MediaFormat format) {
        String mime = getMimeTypeFor(format);
        // Matches any MIME type in the audio family, such as audio/mp4a-latm or audio/raw.
        return mime.startsWith("audio/");
    }

    public static String getMimeTypeFor(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * 获得输入流的通道数量
     *
     * @param format
     * @return
     */
    public static int getAudioChannelCount(MediaFormat format) {
        int channelCount = 0;
        if (format != null) {
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        return channelCount;
    }

    /**
     * 获得输入流的通道掩码
     *
     * @param format
     * @return
     */
    public static int getAudioChannelMask(MediaFormat format) {
        int channelMask = 0;
        if (format != null) {
            channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_MASK);
        }
        return channelMask;
    }

    /**
     * 获得输入流的采样率
     *
     * @param format
     * @return
     */
    public static int getAudioSampleRate(MediaFormat format) {
        int sampleRate = 0;
        if (format != null) {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        return sampleRate;
    }

    /**
     * 获得输入流的码率
     *
     * @param format
     * @return
     */
    public static int getAudioBitRate(MediaFormat format) {
        int bitRate = 0;
        if (format != null) {
            bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        return bitRate;
    }
}
