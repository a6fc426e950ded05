/*
 * Keeps, in static fields shared by all callers, the time ranges to cut from a recording and the
 * ranges to join into one video, plus a title and priority for each cut clip. setTimeStamps
 * replaces the stored arrays with filtered copies of its input and drops ranges under 3 seconds.
 * Later calls read the results back through the public fields, getTopClips, getPriorityArray and
 * hasStoredTimeStamps. Because isCutAndCompoundSupported returns false, setTimeStamps leaves the
 * compound arrays untouched and the validity checks look only at the cut pair.
 */
package com.tencent.qqgamemi.srp.media.generate;

import com.tencent.component.utils.log.Logger;
import com.tencent.qqgamemi.AppEnv;
import com.tencent.qqgamemi.srp.util.LongList;
import com.tencent.qqgamemi.srp.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoTimeStamps
{
  /**
   * Parallel to cutStartStamps and cutEndStamps: entry i describes the range at index i.
   */
  public static List<VideoClip> clips = new ArrayList();

  public static long[] cutStartStamps = null;
  public static long[] cutEndStamps = null;

  public static long[] compoundStartStamps = null;
  public static long[] compoundEndStamps = null;

  private static boolean supportChecked = false;

  public static void setTimeStamps(String[] titleArray, int[] priorityArray, long[] cutStartTimes, long[] cutEndTimes, long[] compoundStartTimes, long[] compoundEndTimes)
  {
    if (isCutAndCompoundSupported())
      setCompoundVideosTimeStamps(compoundStartTimes, compoundEndTimes);
    else {
      Logger.info("VideoRecordTimeStamp", "supportVideoCutAndCompound is unSupport!");
    }

    setCutVideosTimeStamps(titleArray, priorityArray, cutStartTimes, cutEndTimes);
  }

  private static void setCutVideosTimeStamps(String[] titleArray, int[] priorityArray, long[] cutStartTimes, long[] cutEndTimes)
  {
    MiscUtil.logStringArray(titleArray, "titleArray");
    MiscUtil.logIntArray(priorityArray, "priorityArray");
    MiscUtil.logLongDistances(cutStartTimes, cutEndTimes, "cutVideosTimeArrayBefore");

    // State is reset before validation, so rejected input leaves no clips and null cut arrays
    // rather than stale data from an earlier call.
    clips.clear();

    cutStartStamps = null;
    cutEndStamps = null;

    if ((titleArray == null) || (cutStartTimes == null) || (cutEndTimes == null) || (priorityArray == null)) {
      Logger.error("VideoRecordTimeStamp", "setCutVideosTimeStampArray array is null!");
      return;
    }

    int startTimeCnt = cutStartTimes.length;
    int endTimeCnt = cutEndTimes.length;
    int priorityCnt = priorityArray.length;
    int titleCnt = titleArray.length;

    // All four arrays must have the same length; otherwise nothing is stored.
    if ((startTimeCnt != endTimeCnt) || (priorityCnt != titleCnt) || (startTimeCnt != priorityCnt)) {
      return;
    }

    if (startTimeCnt > 0) {
      LongList filteredStartList = new LongList();
      LongList filteredEndList = new LongList();

      // clips shorter than 3 seconds are dropped
      for (int i = 0; i < startTimeCnt; i++) {
        long startTime = cutStartTimes[i];
        long endTime = cutEndTimes[i];
        long duration = endTime - startTime;

        // Example: starts {0, 5000} and ends {2000, 12000} give durations 2000 and 7000, so only
        // the second range is kept, and its title and priority become clips entry 0.
        if (duration >= 3000L) {
          filteredStartList.add(startTime);
          filteredEndList.add(endTime);
          clips.add(new VideoClip(priorityArray[i], titleArray[i]));
        }
      }
      // For empty input this block is skipped and the cut arrays stay null.
      cutStartStamps = filteredStartList.toArray();
      cutEndStamps = filteredEndList.toArray();
    }

    MiscUtil.logLongDistances(cutStartStamps, cutEndStamps, "cutTimeStampArrayAfter");
  }

  private static void setCompoundVideosTimeStamps(long[] startTimeArray, long[] endTimeArray)
  {
    MiscUtil.logLongDistances(startTimeArray, endTimeArray, "compoundTimeStampArrayBefore");

    compoundStartStamps = null;
    compoundEndStamps = null;

    if ((startTimeArray == null) || (endTimeArray == null)) {
      Logger.error("VideoRecordTimeStamp", "setCompoundVideosTimeStampArray array is null!");
      return;
    }

    LongList[] pairArray = null;

    // Debug builds apply the 10-second cap; other builds apply only the 3-second minimum.
    if (AppEnv.isDebugBuild()) {
      pairArray = filterCompoundTimeStamps(startTimeArray, endTimeArray);
    }
    else {
      pairArray = filterVideosTimeStamps(startTimeArray, endTimeArray);
    }

    // A null pair, from empty input, leaves both compound arrays null.
    if ((pairArray != null) && (pairArray.length == 2)) {
      compoundStartStamps = pairArray[0].toArray();
      compoundEndStamps = pairArray[1].toArray();
    }

    MiscUtil.logLongDistances(compoundStartStamps, compoundEndStamps, "compoundTimeStampArrayAfter");
  }

  private static LongList[] filterVideosTimeStamps(long[] startTimeArray, long[] endTimeArray)
  {
    LongList[] pairArray = null;

    if ((startTimeArray == null) || (endTimeArray == null)) {
      Logger.error("VideoRecordTimeStamp", "filterVideosTimeStampArray array is null!");
      return pairArray;
    }

    int startTimeCnt = startTimeArray.length;
    int endTimeCnt = endTimeArray.length;
    // Arrays of different lengths are accepted; extra entries in the longer one are ignored.
    int count = Math.min(startTimeCnt, endTimeCnt);

    if (count > 0) {
      LongList filteredStartList = new LongList();
      LongList filteredEndList = new LongList();

      for (int i = 0; i < count; i++) {
        long startTime = startTimeArray[i];
        long endTime = endTimeArray[i];
        long duration = endTime - startTime;

        if (duration >= 3000L) {
          filteredStartList.add(startTime);
          filteredEndList.add(endTime);
        }
      }
      pairArray = new LongList[]{ filteredStartList, filteredEndList };
    }

    return pairArray;
  }

  // walks back from the latest clip and keeps at most 10 seconds in total
  private static LongList[] filterCompoundTimeStamps(long[] startTimeArray, long[] endTimeArray) {
    LongList[] pairArray = null;

    if ((startTimeArray == null) || (endTimeArray == null)) {
      Logger.error("VideoRecordTimeStamp", "filterVideosTimeStampArray array is null!");
      return pairArray;
    }

    int startTimeCnt = startTimeArray.length;
    int endTimeCnt = endTimeArray.length;
    int count = Math.min(startTimeCnt, endTimeCnt);

    if (count > 0) {
      LongList filteredStartList = new LongList();
      LongList filteredEndList = new LongList();

      long maxDuration = 10000L;
      long totalDuration = 0L;

      for (int i = count - 1; i >= 0; i--) {
        long startTime = startTimeArray[i];
        long endTime = endTimeArray[i];
        long duration = endTime - startTime;

        // Example: ranges (0,9000) and (11000,15000). The later one adds 4000. The earlier adds
        // 9000, for a total of 13000, which is 3000 over the cap. That range is trimmed to start
        // at 3000, keeping 6000 ms, and the walk stops. A remainder under 3000 ms would be dropped
        // instead.
        if (duration >= 3000L) {
          totalDuration += duration;
          if (totalDuration > maxDuration) {
            long es = totalDuration - maxDuration;
            long sd = duration - es;
            if (sd >= 3000L) {
              long realStart = startTime + es;
              // Inserting at the front keeps the output in the input's order despite the backward
              // walk.
              filteredStartList.insert(0, realStart);
              filteredEndList.insert(0, endTime);
            }
            break;
          }
          filteredStartList.insert(0, startTime);
          filteredEndList.insert(0, endTime);
        }
      }

      pairArray = new LongList[]{ filteredStartList, filteredEndList };
    }

    return pairArray;
  }

  private static List<VideoClip> removeUnsupportedClips(List<VideoClip> list) {
    // Works on a copy, so the shared clips list keeps its order and its priority-0 entries and
    // stays aligned with the cut arrays.
    List supportArray = new ArrayList(list);
    Iterator iter = supportArray.iterator();
    while (iter.hasNext()) {
      VideoClip videoClip = (VideoClip)iter.next();
      if (videoClip.priority == 0) {
        iter.remove();
      }
    }

    return supportArray;
  }

  // highest priority first, at most three clips
  public static List<VideoClip> getTopClips() {
    List supportArray = removeUnsupportedClips(clips);

    if ((supportArray == null) || (supportArray.size() == 0)) {
      return supportArray;
    }

    Collections.sort(supportArray, new Comparator()
    {
      public int compare(Object o1, Object o2) {
        return comparePriority((VideoClip)o1, (VideoClip)o2);
      }

      public int comparePriority(VideoClip v1, VideoClip v2) {
        // Subtracting v1 from v2 sorts higher priorities first: priorities 1, 5, 3 become 5, 3, 1.
        return v2.priority - v1.priority;
      }
    });

    // The returned list is a view of the sorted copy, not of clips; with no clips left, the empty
    // list itself is returned.
    return supportArray.subList(0, Math.min(supportArray.size(), 3));
  }

  public static int[] getPriorityArray() {
    // Returns one priority per stored cut clip, in the same order as cutStartStamps, including
    // priority-0 entries.
    return toPriorityArray(clips);
  }

  public static int[] toPriorityArray(List<VideoClip> videoClipArray)
  {
    int size = videoClipArray.size();
    int[] priorityArray = new int[size];

    for (int i = 0; i < size; i++) {
      priorityArray[i] = ((VideoClip)videoClipArray.get(i)).priority;
    }
    return priorityArray;
  }

  public static boolean hasStoredTimeStamps() {
    if (isCutAndCompoundSupported())
    {
      // When the feature is on, either pair passing isValidTimeStampArray is enough.
      return isValidTimeStampArray(cutStartStamps, cutEndStamps) || 
        isValidTimeStampArray(compoundStartStamps, compoundEndStamps);
    }

    return isValidTimeStampArray(cutStartStamps, cutEndStamps);
  }

  private static boolean isValidTimeStampArray(long[] startTimeArray, long[] endTimeArray) {
    if ((startTimeArray == null) || (endTimeArray == null)) {
      return false;
    }
    int startTimeCnt = startTimeArray.length;
    int endTimeCnt = endTimeArray.length;

    Logger.info("VideoRecordTimeStamp", "isValidTimeStampArray startCount: " + startTimeCnt + "," + "endCount: " + endTimeCnt);

    // Both arrays must be non-empty and of equal length; null arrays fail the check above.
    if ((startTimeCnt != 0) && (endTimeCnt != 0) && (startTimeCnt == endTimeCnt)) {
      return true;
    }

    return false;
  }

  public static boolean isValidTimeStamps(long[] startTimeArray, long[] endTimeArray, long[] compoundStartTimeArray, long[] compoundEndTimeArray) {
    if (isCutAndCompoundSupported())
    {
      // Applies the same rule as hasStoredTimeStamps, but to the given arrays instead of the
      // stored ones.
      return isValidTimeStampArray(startTimeArray, endTimeArray) || 
        isValidTimeStampArray(compoundStartTimeArray, compoundEndTimeArray);
    }

    return isValidTimeStampArray(startTimeArray, endTimeArray);
  }

  // the feature is always off; the state is logged only once
  public static boolean isCutAndCompoundSupported() {
    if (!supportChecked)
    {
      boolean supported = false;

      Logger.info("VideoRecordTimeStamp", "supportVideoCutAndCompound:" + supported);
      supportChecked = true;
    }

    return false;
  }
}
