/*
 * Plain holder pairing a short video's title with an integer priority.
 */
package com.tencent.qqgamemi.srp.media.info;

/**
 * 小视频信息
 */
public class SmallVideoInfo {
    public int priority;
    public String title;

    public SmallVideoInfo(int priority, String title) {
        this.priority = priority;
        this.title = title;
    }

}
