/*
 * Plain data holder for one video cut: the time range or timestamp list to cut, the timestamps
 * actually kept, source audio and video paths, destination path, title, priority and speed.
 * Callers set the public fields directly, and each constructor fills only the range or only the
 * timestamp list.
 */
package com.tencent.qqgamemi.srp.agent.sdk;

import java.util.Arrays;

public class VideoCutAudioInfo {
    /**
     * 剪辑ID
     */
    public String clipID = "-1";
    /**
     * 对战ID
     */
    public String battleID = "-1";
    /**
     * 故事编号
     */
    public String storyId = "-1";
    // 视频开始时间戳

    public long startTime;
    // 视频结束时间戳
    public long endTime;
    // 标题
    public String title;
    // 优先级
    public int priority;
    // 变速比例
    public float speed;
    // 音频文件路径
    public String srcAudioFilePath;
    // 原始文件路径
    public String srcVideoPath;
    // 裁剪文件路径
    public String destVideoPath;
    // 裁剪文件时间戳
    public Timestamp[] timestamps;
    // 裁剪实际有效时间戳
    public Timestamp[] actualTimestamps;

    /**
     * Sets only the time range, so timestamps stays null and the ID fields keep their "-1"
     * defaults.
     */
    public VideoCutAudioInfo(long start, long end) {
        this.startTime = start;
        this.endTime = end;
    }

    public VideoCutAudioInfo() {
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public VideoCutAudioInfo(Timestamp[] timestamps) {
        this.timestamps = timestamps;
    }

    @Override
    public String toString() {
        // The clip, battle and story IDs are not included in this text.
        return "VideoCutAudioInfo{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", title='" + title + '\'' +
                ", priority=" + priority +
                ", speed=" + speed +
                ", srcAudioFilePath='" + srcAudioFilePath + '\'' +
                ", srcVideoPath='" + srcVideoPath + '\'' +
                ", destVideoPath='" + destVideoPath + '\'' +
                ", timestamps=" + Arrays.toString(timestamps) +
                ", actualTimestamps=" + Arrays.toString(actualTimestamps) +
                '}';
    }
}
