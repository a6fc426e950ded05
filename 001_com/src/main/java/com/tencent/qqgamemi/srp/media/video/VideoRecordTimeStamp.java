/*
 * Keeps a recording's highlight segments in static fields: start and end timestamp arrays, a
 * parallel list of priority and title pairs, and a separate pair of large timestamp arrays.
 * setTimeStampArrays replaces all of this state and drops any span shorter than 3000 in the
 * input's units. Because isMultiCut returns true, every call also rebuilds the large arrays. The
 * other methods read this shared state, so they reflect only the most recent setTimeStampArrays
 * call.
 */
package com.tencent.qqgamemi.srp.media.video;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.util.LongListBuilder;
import com.tencent.qqgamemi.srp.util.ArgumentChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoRecordTimeStamp
{
  /**
   * Stays index-aligned with startTimeStamps and endTimeStamps, because all three receive an entry
   * in the same loop iteration.
   */
  public static List<PriorityTitle> segments = new ArrayList();
  public static long[] startTimeStamps = null;
  public static long[] endTimeStamps = null;
  public static long[] largeStartTimeStamps = null;
  public static long[] largeEndTimeStamps = null;

  public static void setTimeStampArrays(String[] titleArray, int[] priorityArray, long[] startTimeStampArrayNoSplit, long[] endTimeStampArrayNoSplit, long[] largeStartTimeStampArrayNoSplit, long[] largeEndTimeStampArrayNoSplit)
  {
    ArgumentChecks.check(titleArray, "titleArray");
    ArgumentChecks.check(startTimeStampArrayNoSplit, "startTimeArray");
    ArgumentChecks.check(endTimeStampArrayNoSplit, "endTimeArray");
    ArgumentChecks.check(priorityArray, "priorityArray");
    // Cleared before validation, so a rejected call leaves the start and end arrays null and
    // segments empty.
    startTimeStamps = null;
    endTimeStamps = null;
    segments.clear();
    // isMultiCut is constant true, so the large arrays are rebuilt before the main arrays are
    // validated.
    if (isMultiCut())
      setLargeTimeStampArrays(largeStartTimeStampArrayNoSplit, largeEndTimeStampArrayNoSplit);
    else
      LogUtil.info("VideoRecordTimeStamp", "is not multiCut !");
    if ((titleArray == null) || (startTimeStampArrayNoSplit == null) || (endTimeStampArrayNoSplit == null) || (priorityArray == null))
    {
      LogUtil.error("VideoRecordTimeStamp", "setTimeStampArray array is null!");
      return;
    }
    int arraySize = startTimeStampArrayNoSplit.length;
    int endSize = endTimeStampArrayNoSplit.length;
    int leveSize = priorityArray.length;
    int titleSize = titleArray.length;
    // All four arrays must have the same length; otherwise the call returns with the main arrays
    // null and no segments.
    if ((arraySize != endSize) || (leveSize != titleSize) || (arraySize != leveSize))
      return;
    // Zero-length input leaves the arrays null rather than empty, which isValidTimeStampArray
    // treats the same way.
    if (arraySize > 0)
    {
      LongListBuilder startList = new LongListBuilder();
      LongListBuilder endList = new LongListBuilder();
      for (int i = 0; i < arraySize; i++)
      {
        long start = startTimeStampArrayNoSplit[i];
        long end = endTimeStampArrayNoSplit[i];
        // A span of 1000 to 3500 (2500) is dropped, while 1000 to 4000 (exactly 3000) is kept.
        if (end - start < 3000L)
          continue;
        startList.add(start);
        endList.add(end);
        segments.add(new PriorityTitle(priorityArray[i], titleArray[i]));
      }
      startTimeStamps = startList.toArray();
      endTimeStamps = endList.toArray();
    }
    ArgumentChecks.check(startTimeStamps, "startTimeStampArray");
    ArgumentChecks.check(endTimeStamps, "endTimeStampArray");
  }

  private static void setLargeTimeStampArrays(long[] largeStartTimeStampArrayFirst, long[] largeEndTimeStampArrayFirst)
  {
    ArgumentChecks.check(largeStartTimeStampArrayFirst, "largeStartTimeStampArrayFirst");
    ArgumentChecks.check(largeEndTimeStampArrayFirst, "largeEndTimeStampArrayFirst");
    largeStartTimeStamps = null;
    largeEndTimeStamps = null;
    if ((largeStartTimeStampArrayFirst == null) || (largeEndTimeStampArrayFirst == null))
    {
      LogUtil.error("VideoRecordTimeStamp", "setLargeVideosTimeStampArray array is null!");
      return;
    }
    int arraySizeFirst = largeStartTimeStampArrayFirst.length;
    int endSizeFirst = largeEndTimeStampArrayFirst.length;
    // Pairs only up to the shorter array, so five starts and three ends give the pairs at indexes
    // 0 to 2.
    int arraySize = Math.min(arraySizeFirst, endSizeFirst);
    if (arraySize > 0)
    {
      LongListBuilder startList = new LongListBuilder();
      LongListBuilder endList = new LongListBuilder();
      for (int i = 0; i < arraySize; i++)
      {
        long start = largeStartTimeStampArrayFirst[i];
        long end = largeEndTimeStampArrayFirst[i];
        if (end - start < 3000L)
          continue;
        startList.add(start);
        endList.add(end);
      }
      largeStartTimeStamps = startList.toArray();
      largeEndTimeStamps = endList.toArray();
    }
    ArgumentChecks.check(largeStartTimeStamps, "largeStartTimeStampArray");
    ArgumentChecks.check(largeEndTimeStamps, "largeEndTimeStampArray");
  }

  /**
   * Works on a copy so the shared segments list is untouched, and removes every segment with
   * priority 0.
   */
  private static List<PriorityTitle> filterZeroPriority(List<PriorityTitle> dirtySegments)
  {
    List dst = new ArrayList(dirtySegments);
    Iterator itr = dst.iterator();
    while (itr.hasNext())
    {
      PriorityTitle s = (PriorityTitle)itr.next();
      if (s.priority != 0)
        continue;
      itr.remove();
    }
    return dst;
  }

  public static List<PriorityTitle> getTopSegments()
  {
    List dst = filterZeroPriority(segments);
    if (dst.size() == 0)
      return dst;
    // Sorts by priority, highest first.
    Collections.sort(dst, new Comparator<PriorityTitle>()
    {
      public int compare(PriorityTitle lhs, PriorityTitle rhs) {
        return rhs.priority - lhs.priority;
      }
    });
    // Keeps at most three; for example, priorities 2, 0, 5, 1 become 5, 2, 1 after filtering and
    // sorting.
    int count = Math.min(dst.size(), 3);
    dst = dst.subList(0, count);
    return dst;
  }

  public static int[] getPriorities()
  {
    return toPriorityArray(segments);
  }

  /**
   * Element i is the priority of segments.get(i), so the order follows the list; an empty list
   * gives an empty array.
   */
  public static int[] toPriorityArray(List<PriorityTitle> segments)
  {
    int count = segments.size();
    int[] ret = new int[count];
    for (int i = 0; i < count; i++)
      ret[i] = ((PriorityTitle)segments.get(i)).priority;
    return ret;
  }

  public static boolean isValid()
  {
    boolean result = false;
    // In multi-cut mode either the main pair or the large pair is enough.
    if (isMultiCut())
      result = (isValidTimeStampArray(startTimeStamps, endTimeStamps)) || (isValidTimeStampArray(largeStartTimeStamps, largeEndTimeStamps));
    else
      result = isValidTimeStampArray(startTimeStamps, endTimeStamps);
    return result;
  }

  private static boolean isValidTimeStampArray(long[] startTimeStampArray, long[] endTimeStampArray)
  {
    // Valid means both arrays are non-null, non-empty and of equal length.
    if ((startTimeStampArray == null) || (endTimeStampArray == null))
      return false;
    int startCount = startTimeStampArray.length;
    int endcCount = endTimeStampArray.length;
    LogUtil.info("VideoRecordTimeStamp", "isValidTimeStampArray startCount: " + startCount + ",endcCount: " + endcCount);
    if ((startCount == 0) || (endcCount == 0))
      return false;
    if (startCount != endcCount)
      return false;
    return true;
  }

  public static boolean isValidTimeStamps(long[] startTimeStampArray, long[] endTimeStampArray, long[] largeStartTimeStampArray, long[] largeEndTimeStampArray)
  {
    boolean result = false;
    // Applies the same rule as isValid, but to arrays passed in by the caller instead of the
    // stored ones.
    if (isMultiCut())
      result = (isValidTimeStampArray(startTimeStampArray, endTimeStampArray)) || (isValidTimeStampArray(largeStartTimeStampArray, largeEndTimeStampArray));
    else
      result = isValidTimeStampArray(startTimeStampArray, endTimeStampArray);
    return result;
  }

  public static boolean isMultiCut()
  {
    // Always true, and it logs on every call.
    boolean result = true;
    LogUtil.info("VideoRecordTimeStamp", "isMultiCut:" + result);
    return result;
  }
}
