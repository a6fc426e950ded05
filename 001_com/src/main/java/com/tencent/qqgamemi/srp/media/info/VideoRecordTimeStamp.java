/*
 * Filters recorded time ranges and keeps the result in static fields for later queries.
 * setTimeStampArray is the entry point. It always rebuilds the cut ranges, dropping any range
 * shorter than MIN_TIME and recording a SmallVideoInfo (priority, title) for each range it keeps.
 * It rebuilds the compound ranges only when supportVideoCutAndCompound returns true. The static
 * arrays and smallVideoInfoResultArray are shared state, so getSmallVideoInfoSortArray,
 * getCutVideoPrority and isTimeStampValid answer for the latest setTimeStampArray call. Times are
 * compared in the same units as MIN_TIME (3000) and MAX_SMALL_VIDEO_TIME (10000).
 */
package com.tencent.qqgamemi.srp.media.info;

import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.Application;
import com.tencent.qqgamemi.srp.util.LongArrayList;
import com.tencent.qqgamemi.srp.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VideoRecordTimeStamp {
    private static final String TAG = "VideoRecordTimeStamp";
    /**
     * Makes supportVideoCutAndCompound write its log line only on its first call.
     */
    private static boolean supportVideoCutAndCompoundIsCalled = false;

    /**
     * Upper bound on how many entries getSmallVideoInfoSortArray returns.
     */
    public static final int MAX_LITTEVIDEO_NUM = 3;
    /**
     * Shortest range any filter keeps: a range passes when end - start >= 3000, so a length of
     * exactly 3000 is kept.
     */
    public static final long MIN_TIME = 3000;
    /**
     * Total length budget used by filterMaxTenSecondTimeStamp when the compound video is small.
     */
    public static final long MAX_SMALL_VIDEO_TIME =10000;

    /**
     * Filtered cut ranges. The start and end arrays are index-aligned with each other and with
     * smallVideoInfoResultArray, and both are null when the last input was rejected or empty.
     */
    public static long[] cutVideosStartTimeStampArray=null;
    public static long[] cutVideosEndTimeStampArray=null;
    /**
     * Filtered compound ranges; these stay null unless the compound path ran and its filter
     * returned a result.
     */
    public static long[] compoundVideosStartTimeStampArray=null;
    public static long[] compoundVideosEndTimeStampArray=null;
    /**
     * Holds one entry per kept cut range, in input order, and is cleared at the start of every cut
     * update.
     */
    public static List<SmallVideoInfo> smallVideoInfoResultArray =new ArrayList<SmallVideoInfo>();

    /**
     * Compound ranges are handled before cut ranges, but the two updates write separate fields, so
     * the order does not change the result.
     */
    public static void setTimeStampArray(String[] imgStr, int[] priority,long[] cutVideosStartTimeStampArray,long[] cutVideosEndTimeStampArray,long[] compoundVideosStartTimeStampArray,long[] compoundVideosEndTimeStampArray){
        if (supportVideoCutAndCompound()) { // support video cut and compound or not.
            setCompoundVideosTimeStampArray(compoundVideosStartTimeStampArray, compoundVideosEndTimeStampArray);
        }else {
            LogUtil.i(TAG,"supportVideoCutAndCompound is unSupport!");
        }
        // Runs on every call whatever the support check returns, so the cut state is always
        // replaced.
        setCutVideosTimeStampArray(imgStr, priority, cutVideosStartTimeStampArray, cutVideosEndTimeStampArray);



    }
       /**
        * The parameters shadow the static fields of the same names, so the fields are written
        * through the class name.
        */
       private static void setCutVideosTimeStampArray(String[] imgStr, int[] priority,long[] cutVideosStartTimeStampArray,long[] cutVideosEndTimeStampArray) {
           Utility.printStringArray(imgStr, "titleArray");
        Utility.printIntArray(priority, "priorityArray");
        Utility.printLongArray(cutVideosStartTimeStampArray, cutVideosEndTimeStampArray, "cutVideosTimeArrayBefore");
        // State is reset before validation, so any early return leaves no ranges and no infos from
        // an earlier call.
        smallVideoInfoResultArray.clear();
        VideoRecordTimeStamp.cutVideosStartTimeStampArray = null;
        VideoRecordTimeStamp.cutVideosEndTimeStampArray = null;
        if (imgStr == null || cutVideosStartTimeStampArray == null|| cutVideosEndTimeStampArray == null || priority == null) {
            LogUtil.e(TAG, "setCutVideosTimeStampArray array is null!");
            return;
        }

        int cutVideosStartTimeStampArrayNum = cutVideosStartTimeStampArray.length;
        int cutVideosEndTimeStampArrayNum = cutVideosEndTimeStampArray.length;
        int priorityArrayNum = priority.length;
        int imgStrNum = imgStr.length;

        // All four inputs must have the same length because index i of each describes one range;
        // on a mismatch the fields stay null.
        if (cutVideosStartTimeStampArrayNum != cutVideosEndTimeStampArrayNum
                || priorityArrayNum != imgStrNum
                || cutVideosStartTimeStampArrayNum != priorityArrayNum) {
            return;
        }
        //filter array
        if (cutVideosStartTimeStampArrayNum > 0) {
            LongArrayList startListFilter = new LongArrayList();
            LongArrayList endListFilter = new LongArrayList();
                for (int i = 0; i < cutVideosStartTimeStampArrayNum; i++) {
                    long startValue = cutVideosStartTimeStampArray[i];
                    long endValue = cutVideosEndTimeStampArray[i];
                    // Example: ranges (0,2000) and (1000,6000) with priorities 4 and 9 keep only
                    // the second, giving start [1000], end [6000] and one info with priority 9.
                    if (endValue - startValue >= MIN_TIME) {
                        startListFilter.add(startValue);
                        endListFilter.add(endValue);
                        // The info is added in the same branch as its range, so info i always
                        // matches range i.
                        smallVideoInfoResultArray.add(new SmallVideoInfo(priority[i], imgStr[i]));
                    }
                }
            // change array
            VideoRecordTimeStamp.cutVideosStartTimeStampArray = startListFilter.toArray();
            VideoRecordTimeStamp.cutVideosEndTimeStampArray = endListFilter.toArray();
        }
        Utility.printLongArray(VideoRecordTimeStamp.cutVideosStartTimeStampArray, VideoRecordTimeStamp.cutVideosEndTimeStampArray, "cutTimeStampArrayAfter");
    }

    /**
     * Works like the cut update: both fields are cleared first, then refilled from the filter that
     * Application.isCompoundVideoSmall selects.
     */
    private static void setCompoundVideosTimeStampArray(long[] compoundVideosStartTimeStampArray,long[] compoundVideosEndTimeStampArray) {
        Utility.printLongArray(compoundVideosStartTimeStampArray, compoundVideosEndTimeStampArray, "compoundTimeStampArrayBefore");
        VideoRecordTimeStamp.compoundVideosStartTimeStampArray = null;
        VideoRecordTimeStamp.compoundVideosEndTimeStampArray = null;
        if (compoundVideosStartTimeStampArray == null || compoundVideosEndTimeStampArray == null) {
            LogUtil.e(TAG, "setCompoundVideosTimeStampArray array is null!");
            return;
        }



        //filter array
        LongArrayList[] filterResult;
        // Small mode caps the total length of the kept ranges; otherwise each range only has to
        // meet MIN_TIME.
        if (Application.isCompoundVideoSmall()) {
            filterResult = filterMaxTenSecondTimeStamp(compoundVideosStartTimeStampArray, compoundVideosEndTimeStampArray);
        } else {
            filterResult = filterMinThreeSecondTimeStamp(compoundVideosStartTimeStampArray, compoundVideosEndTimeStampArray);
        }
        // A null filter result (null input, or no pairs to read) leaves both fields null; an empty
        // result produces empty arrays.
        if (filterResult != null && filterResult.length == 2) {
            LongArrayList startLongArray = filterResult[0];
            LongArrayList endLongArray = filterResult[1];
            VideoRecordTimeStamp.compoundVideosStartTimeStampArray = startLongArray.toArray();
            VideoRecordTimeStamp.compoundVideosEndTimeStampArray = endLongArray.toArray();
        }
        Utility.printLongArray(VideoRecordTimeStamp.compoundVideosStartTimeStampArray, VideoRecordTimeStamp.compoundVideosEndTimeStampArray, "compoundTimeStampArrayAfter");
    }

    /**
     * Pairs are read up to the length of the shorter array, so extra trailing starts or ends are
     * ignored; returns {starts, ends} in input order.
     */
    private static LongArrayList[] filterMinThreeSecondTimeStamp(long[] startTimeStampList, long[] endTimeStampList) {
        if (startTimeStampList == null || endTimeStampList == null) {
            LogUtil.e(TAG, "filterVideosTimeStampArray array is null!");
            return null;
        }
        int startListNum = startTimeStampList.length;
        int endListNum = endTimeStampList.length;
        int minArraySize = Math.min(startListNum, endListNum);
        if (minArraySize <= 0) {
            return null;
        }
        LongArrayList startListFilter = new LongArrayList();
        LongArrayList endListFilter = new LongArrayList();
        for (int i = 0; i < minArraySize; i++) {
            long startValue = startTimeStampList[i];
            long endValue = endTimeStampList[i];
            if (endValue - startValue >= MIN_TIME) {
                startListFilter.add(startValue);
                endListFilter.add(endValue);
            }

        }
        return new LongArrayList[]{startListFilter, endListFilter};
    }

    /**
     * Keeps the latest ranges whose lengths add up to at most MAX_SMALL_VIDEO_TIME, trimming the
     * start of the oldest kept range to fit. Ranges shorter than MIN_TIME are skipped and not
     * counted toward the total.
     */
    private static LongArrayList[] filterMaxTenSecondTimeStamp(long[] startTimeStampList, long[] endTimeStampList) {
        if (startTimeStampList == null || endTimeStampList == null) {
            LogUtil.e(TAG, "filterVideosTimeStampArray array is null!");
            return null;
        }
        int startListNum = startTimeStampList.length;
        int endListNum = endTimeStampList.length;
        int minArraySize = Math.min(startListNum, endListNum);
        if (minArraySize <= 0) {
            return null;
        }
        LongArrayList startListFilter = new LongArrayList();
        LongArrayList endListFilter = new LongArrayList();
        long countTimeTotal = 0;

        // walk backwards, keeping the latest segments up to MAX_SMALL_VIDEO_TIME in total
        for (int i = minArraySize - 1; i >= 0; i--) {
            long startValue = startTimeStampList[i];
            long endValue = endTimeStampList[i];
            long singleSegmentTime = endValue - startValue;
            if (singleSegmentTime >= MIN_TIME) {
                countTimeTotal += singleSegmentTime;
                if (countTimeTotal <= MAX_SMALL_VIDEO_TIME) {
                    // Inserting at index 0 while walking backwards keeps the kept ranges in their
                    // input order.
                    startListFilter.add(0, startValue);
                    endListFilter.add(0, endValue);
                } else {
                    // Example: for ranges (0,7000), (8000,11000), (12000,15000), the last two add
                    // up to 6000 and the first brings the total to 13000. That gives extraTime
                    // 3000 and remainTime 4000, so the first range is kept as (3000,7000).
                    long extraTime = countTimeTotal - MAX_SMALL_VIDEO_TIME;
                    long remainTime = singleSegmentTime - extraTime;
                    // If the trimmed remainder would be under MIN_TIME the range is dropped;
                    // either way the walk stops, so older ranges are never considered.
                    if (remainTime >= MIN_TIME) {
                        startValue += extraTime;
                        startListFilter.add(0, startValue);
                        endListFilter.add(0, endValue);
                    }
                    break;
                }
            }

        }
        return new LongArrayList[]{startListFilter, endListFilter};
    }


    //filter out zero-priority entries into a copy
    private static List<SmallVideoInfo> getSmallVideoInfoFilterZeroArray(List<SmallVideoInfo> priorityArray) {
        // The shared list must stay aligned with the cut arrays, so removal happens only on this
        // copy.
        List<SmallVideoInfo> priorityArrayAfterFilterZeroArray =new ArrayList<SmallVideoInfo>(priorityArray);
        Iterator<SmallVideoInfo> iteratorNew = priorityArrayAfterFilterZeroArray.iterator();
        while (iteratorNew.hasNext()){
            SmallVideoInfo smallVideoInfo=iteratorNew.next();
            if(smallVideoInfo.priority == 0){
                iteratorNew.remove();
            }
        }

        return priorityArrayAfterFilterZeroArray;
    }

    //sort by priority descending and get the first three
    public static List<SmallVideoInfo> getSmallVideoInfoSortArray() {
       // Reads the latest cut result; entries with priority 0 are never returned.
       List<SmallVideoInfo> priorityArrayAfterFilterZeroArray =getSmallVideoInfoFilterZeroArray(smallVideoInfoResultArray);
        if(priorityArrayAfterFilterZeroArray.size()==0){
            return priorityArrayAfterFilterZeroArray;
        }
        // Sorts highest priority first; Collections.sort is stable, so equal priorities keep their
        // input order.
        Collections.sort(priorityArrayAfterFilterZeroArray, new Comparator<SmallVideoInfo>() {
            @Override
            public int compare(SmallVideoInfo o1, SmallVideoInfo o2) {
                return (o2.priority - o1.priority);
            }
        });

        // Example: priorities [0,5,2,7,1] become [5,2,7,1], then [7,5,2,1], and [7,5,2] is
        // returned as a subList view of the copy.
        return priorityArrayAfterFilterZeroArray.subList(0, Math.min(priorityArrayAfterFilterZeroArray.size(),MAX_LITTEVIDEO_NUM));
    }


    /**
     * Returns the priority of each kept cut range, zeros included, in the same order as
     * cutVideosStartTimeStampArray.
     */
    public static int[] getCutVideoPrority() {
        List<SmallVideoInfo> smallVideoInfoList = smallVideoInfoResultArray;
        return transToArrayPriority(smallVideoInfoList);
    }


    /**
     * Copies priorities in list order; an empty list gives an empty array.
     */
    public static int[] transToArrayPriority(List<SmallVideoInfo> smallVideoInfoList) {
        int num=smallVideoInfoList.size();
        int[] prority= new int[num];
        for (int i=0;i<num;i++){
            SmallVideoInfo smallVideoInfo = smallVideoInfoList.get(i);
            prority[i]=smallVideoInfo.priority;
        }
        return prority;
    }



    /**
     * True when the last update left at least one cut range; compound ranges count only when
     * supportVideoCutAndCompound returns true.
     */
    public static boolean isTimeStampValid() {
        if (supportVideoCutAndCompound()) {
            return isValidTimeStampArray(VideoRecordTimeStamp.cutVideosStartTimeStampArray, VideoRecordTimeStamp.cutVideosEndTimeStampArray)
                    || isValidTimeStampArray(VideoRecordTimeStamp.compoundVideosStartTimeStampArray, VideoRecordTimeStamp.compoundVideosEndTimeStampArray);
        }
        return isValidTimeStampArray(VideoRecordTimeStamp.cutVideosStartTimeStampArray, VideoRecordTimeStamp.cutVideosEndTimeStampArray);
    }

    /**
     * Valid means both arrays exist, are non-empty and have equal length; the values themselves
     * are not inspected.
     */
    private static boolean isValidTimeStampArray(long[] startLongArray, long[] endLongArray) {
        if (startLongArray != null && endLongArray != null) {
            int startValueNum = startLongArray.length;
            int endValueNum = endLongArray.length;
            LogUtil.i(TAG, "isValidTimeStampArray startCount: " + startValueNum + ",endCount: " + endValueNum);
            if (startValueNum == 0 || endValueNum == 0 || startValueNum != endValueNum) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule as isTimeStampValid to arrays the caller supplies instead of the
     * stored ones.
     */
    public static boolean isValidTimeStampArray(long[] startCutValue, long[] endCutValue, long[] startCompoundValue, long[] endCompoundValue) {
        if (supportVideoCutAndCompound()) {
            return isValidTimeStampArray(startCutValue, endCutValue) || isValidTimeStampArray(startCompoundValue, endCompoundValue);
        }
        return isValidTimeStampArray(startCutValue, endCutValue);
    }

    /**
     * Returns false on every call; only the first call writes the log line.
     */
    public static boolean supportVideoCutAndCompound() {
        if (!supportVideoCutAndCompoundIsCalled) {
            LogUtil.i(TAG, "supportVideoCutAndCompound:" + false);
            supportVideoCutAndCompoundIsCalled = true;
        }
        return false;
    }

}
