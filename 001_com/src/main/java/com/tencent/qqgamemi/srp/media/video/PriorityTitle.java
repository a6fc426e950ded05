/*
 * Pairs a segment's integer priority with its title for ranking.
 */
package com.tencent.qqgamemi.srp.media.video;

public class PriorityTitle
{
  public int priority;
  public String title;

  public PriorityTitle(int p, String t)
  {
    priority = p;
    title = t;
  }
}
