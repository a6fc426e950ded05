/*
 * Holds the cut and compound time ranges of a recording in static arrays, filled by setTimeStamps
 * and read by the validity checks and segment queries. Cut ranges under 3000 ms are dropped, and
 * each kept range adds a VideoSegment, so segments stays index-aligned with the cut arrays.
 * Compound ranges are either every range of at least 3000 ms or, in debug builds, only the most
 * recent ones, trimmed to 10000 ms in total. All of this state is static and shared by every
 * caller.
 */
package com.tencent.qqgamemi.srp.media.video;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.AppUtils;
import com.tencent.qqgamemi.srp.util.LongArrayBuilder;
import com.tencent.qqgamemi.srp.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoTimeStamps
{
  /**
   * Parallel arrays: index i of a start array pairs with index i of its end array; null means
   * unset or rejected input.
   */
  public static long[] cutStartStamps = null;
  public static long[] cutEndStamps = null;
  public static long[] compoundStartStamps = null;
  public static long[] compoundEndStamps = null;
  public static List<VideoSegment> segments = new ArrayList();

  private static boolean loggedSupport = false;

  /**
   * isSupported returns true, so the compound stamps are replaced on each call, before the cut
   * stamps.
   */
  public static void setTimeStamps(String[] titles, int[] priorities, long[] cutStarts, long[] cutEnds, long[] compoundStarts, long[] compoundEnds)
  {
    if (isSupported())
      setCompoundVideos(compoundStarts, compoundEnds);
    else
      Logger.i("VideoRecordTimeStamp", "supportVideoCutAndCompound is unSupport!");
    setCutVideos(titles, priorities, cutStarts, cutEnds);
  }

  private static void setCutVideos(String[] titles, int[] priorities, long[] cutStarts, long[] cutEnds)
  {
    SystemUtil.logStringArray(titles, "titleArray");
    SystemUtil.logIntArray(priorities, "priorityArray");
    SystemUtil.logLongArrayDistance(cutStarts, cutEnds, "cutVideosTimeArrayBefore");
    // Old state is cleared first, so rejected input leaves null arrays and no segments instead of
    // stale ones.
    segments.clear();
    cutStartStamps = null;
    cutEndStamps = null;
    
    if ((titles == null) || (cutStarts == null) || (cutEnds == null) || (priorities == null))
    {
      Logger.e("VideoRecordTimeStamp", "setCutVideosTimeStampArray array is null!");
      return;
    }
    
    int countOfVideosStartTimeArray = cutStarts.length;
    int countOfVideosEndTimeArray  = cutEnds.length;
    int countOfPriorityArray = priorities.length;
    int countOfVideosTitleArray = titles.length;
    // All four arrays must have the same length; any mismatch returns with everything cleared.
    if ((countOfVideosStartTimeArray != countOfVideosEndTimeArray) || (countOfPriorityArray != countOfVideosTitleArray)|| (countOfVideosStartTimeArray != countOfPriorityArray))
    {
      return;
    }
    if ((countOfVideosStartTimeArray > 0))
    {
      LongArrayBuilder startTimeListBuilder = new LongArrayBuilder();
      LongArrayBuilder endTimeListBuilder = new LongArrayBuilder();
      for (int i = 0; i < countOfVideosStartTimeArray; i++)
      {
        long startTime = cutStarts[i];
        long endTime = cutEnds[i];
        // A range shorter than 3000 ms is skipped along with its title and priority; for example,
        // 1000 to 3500 is dropped.
        if (endTime - startTime < 3000L)
          continue;
        startTimeListBuilder.add(startTime);
        endTimeListBuilder.add(endTime);
        segments.add(new VideoSegment(priorities[i], titles[i]));
      }
      // With zero input ranges this is not reached and both arrays stay null.
      cutStartStamps = startTimeListBuilder.build();
      cutEndStamps = endTimeListBuilder.build();
    }
    SystemUtil.logLongArrayDistance(cutStartStamps, cutEndStamps, "cutTimeStampArrayAfter");
  }

  private static void setCompoundVideos(long[] compoundStarts, long[] compoundEnds)
  {
    SystemUtil.logLongArrayDistance(compoundStarts, compoundEnds, "compoundTimeStampArrayBefore");
    compoundStartStamps = null;
    compoundEndStamps = null;
    if ((compoundStarts == null) || (compoundEnds == null))
    {
      Logger.e("VideoRecordTimeStamp", "setCompoundVideosTimeStampArray array is null!");
      return;
    }
    
    LongArrayBuilder[] builders;
    // Debug builds keep only the latest 10000 ms; other builds keep every range of at least 3000
    // ms.
    if (AppUtils.isDebugEnabled())
      builders = selectRecentCompound(compoundStarts, compoundEnds);
    else
      builders = filterCompoundStamps(compoundStarts, compoundEnds);
    // The helpers return null for empty input, which leaves both arrays null.
    if ((builders != null) && (builders.length == 2))
    {
      compoundStartStamps = builders[0].build();
      compoundEndStamps = builders[1].build();
    }
    
    SystemUtil.logLongArrayDistance(compoundStartStamps, compoundEndStamps, "compoundTimeStampArrayAfter");
  }

  private static LongArrayBuilder[] filterCompoundStamps(long[] compoundStartTimeArray, long[] compoundEndTimeArray)
  {
    LongArrayBuilder[] stampArrayBuilders = null;
    
    if ((compoundStartTimeArray == null) || (compoundEndTimeArray == null))
    {
      Logger.e("VideoRecordTimeStamp", "filterVideosTimeStampArray array is null!");
      return stampArrayBuilders;
    }
    
    // Extra entries in the longer array are ignored.
    int countOfCompoundVideos = Math.min(compoundStartTimeArray.length, compoundEndTimeArray.length);
    if (countOfCompoundVideos > 0)
    {
      LongArrayBuilder startTimeListBuilder = new LongArrayBuilder();
      LongArrayBuilder endTimeListBuilder = new LongArrayBuilder();
      for (int i = 0; i < countOfCompoundVideos; i++)
      {
        long startTime = compoundStartTimeArray[i];
        long endTime = compoundEndTimeArray[i];
        if (endTime - startTime < 3000L)
          continue;
        startTimeListBuilder.add(startTime);
        endTimeListBuilder.add(endTime);
      }
      stampArrayBuilders = new LongArrayBuilder[] { startTimeListBuilder, endTimeListBuilder };
    }
    return stampArrayBuilders;
  }

  private static LongArrayBuilder[] selectRecentCompound(long[] compoundStartTimeArray, long[] compoundEndTimeArray)	
  {
    LongArrayBuilder[] stampArrayBuilders = null;
    
    if ((compoundStartTimeArray == null) || (compoundEndTimeArray == null))
    {
      Logger.e("VideoRecordTimeStamp", "filterVideosTimeStampArray array is null!");
      return stampArrayBuilders;
    }
    int countOfCompoundVideos = Math.min(compoundStartTimeArray.length, compoundEndTimeArray.length);
    
    if (countOfCompoundVideos > 0)
    {
      LongArrayBuilder startTimeListBuilder = new LongArrayBuilder();
      LongArrayBuilder endTimeListBuilder = new LongArrayBuilder();
      long selectCompundTime = 0L;
      // Walks back from the newest range, inserting at index 0 so the result stays in time order.
      for (int i = countOfCompoundVideos - 1; i >= 0; i--)
      {
        long startTime = compoundStartTimeArray[i];
        long endTime = compoundEndTimeArray[i];
        long usefulTime = endTime - startTime;
        if (usefulTime < 3000L)
          continue;
        selectCompundTime += usefulTime;
        // Once the total passes 10000 ms, the current range is trimmed from its start by the
        // excess and kept only if at least 3000 ms remain. For example, ranges of 6000 then 8000
        // ms give a total of 14000 and an excess of 4000, so the older range starts 4000 ms later
        // and the total is exactly 10000.
        if (selectCompundTime > 10000L)
        {
          long extra = selectCompundTime - 10000L;
          if (usefulTime - extra >= 3000L)
          {
        	startTimeListBuilder.add(0, extra + startTime);
        	endTimeListBuilder.add(0, endTime);
          }//添加截取的一段
          break;
        }
        startTimeListBuilder.add(0, startTime);
        endTimeListBuilder.add(0, endTime);
      }
      stampArrayBuilders = new LongArrayBuilder[] { startTimeListBuilder, endTimeListBuilder };
    }
    return stampArrayBuilders;
  }

  private static List<VideoSegment> removePriorityZero(List<VideoSegment> source)
  {
    // Works on a copy, so the shared segments list keeps its zero-priority entries.
    List segments = new ArrayList(source);
    Iterator iter = segments.iterator();
    for (; iter.hasNext(); ){
      VideoSegment segment = (VideoSegment)iter.next();
      if (segment.priority == 0){
            iter.remove();
      } 
    }
    return segments;
  }

  /**
   * Returns at most three segments with nonzero priority, highest first. The result is a subList
   * view of a fresh copy, so sorting never reorders the shared list.
   */
  public static List<VideoSegment> getSortedSegments(){
    List segments = removePriorityZero(VideoTimeStamps.segments);

    if (segments.size() != 0)
    {
      Collections.sort(segments, new Comparator(){
    	  public int compare(Object obj0,Object obj1){
    		  return compareByPriority((VideoSegment)obj0,(VideoSegment) obj1);
    	  }
    	  public int compareByPriority( VideoSegment segment1,  VideoSegment segment2){
    	      return segment2.priority - segment1.priority;
    	  }
      });
      segments = segments.subList(0, Math.min(segments.size(),3));
    }
    
    return segments;
  }

  /**
   * Unlike getSortedSegments, this includes zero priorities and keeps the order in which the
   * ranges were set.
   */
  public static int[] getPriorities(){
    return toPriorityArray(segments);
  }

  public static int[] toPriorityArray(List<VideoSegment> list){
    int count = list.size();
    int[] priorities = new int[count];
    for (int i = 0; i < count; i++)
      priorities[i] = ((VideoSegment)list.get(i)).priority;
    return priorities;
  }

  /**
   * True when the cut stamps are valid, or when the compound stamps are valid while isSupported
   * holds.
   */
  public static boolean hasValidCut()
  {
    if (isSupported())
      return (isValidStampArray(cutStartStamps, cutEndStamps)) || (isValidStampArray(compoundStartStamps, compoundEndStamps));
    return isValidStampArray(cutStartStamps, cutEndStamps);
  }

  /**
   * Valid means both arrays are non-null, non-empty and of equal length; the values themselves are
   * not checked.
   */
  private static boolean isValidStampArray(long[] startStamps, long[] endStamps)
  {
    if ((startStamps == null) || (endStamps == null))
      return false;
    int startCount = startStamps.length;
    int endCount = endStamps.length;
    Logger.i("VideoRecordTimeStamp", "isValidTimeStampArray startCount: " + startCount + ",endcCount: " + endCount);
    return (startCount != 0) && (endCount != 0) && (startCount == endCount);
  }

  /**
   * Same rule as hasValidCut, but applied to the passed arrays, which shadow the static fields.
   */
  public static boolean hasValidTimeStamps(long[] cutStartStamps, long[] cutEndStamps, long[] compoundStartStamps, long[] compoundEndStamps)
  {
    if (isSupported())
      return (isValidStampArray(cutStartStamps, cutEndStamps)) || (isValidStampArray(compoundStartStamps, compoundEndStamps));
    return isValidStampArray(cutStartStamps, cutEndStamps);
  }

  public static boolean isSupported()
  {
    boolean supportVideoCutAndCompound = true;
    // The support flag is logged only on the first call.
    if (!loggedSupport)
    {
      Logger.i("VideoRecordTimeStamp", "supportVideoCutAndCompound:" + supportVideoCutAndCompound);
      loggedSupport = true;
    }
    return supportVideoCutAndCompound;
  }
}
