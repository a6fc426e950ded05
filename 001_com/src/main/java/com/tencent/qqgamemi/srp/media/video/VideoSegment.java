/*
 * Pairs a priority with a title for one kept cut range.
 */
package com.tencent.qqgamemi.srp.media.video;

public class VideoSegment
{
  public int priority;
  public String title;

  public VideoSegment(int priority, String title)
  {
    this.priority = priority;
    this.title = title;
  }
}
