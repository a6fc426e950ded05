/*
 * Plain data holder for one video entry, whose kind defaults to a normal video unless set.
 */
package com.tencent.qqgamemi.srp.ui.moment;

public class VideoItem {
    public int priority;
    public String title;
    public String time;
    public String videoPath;
    public VideoType videoType = VideoType.TYPE_NORMAL_VIDEO;
    public enum VideoType{
        TYPE_NORMAL_VIDEO, TYPE_SHORT_VIDEO;
    }
}
