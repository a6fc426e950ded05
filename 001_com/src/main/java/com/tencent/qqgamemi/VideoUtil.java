/*
 * Utility methods for screen-recorded videos and their thumbnails. A video's PNG thumbnail lives
 * in a ScreenRcordImg folder beside the video's folder: createImagePathFromVideoPath computes that
 * path, createVideoThumbnailPath renders the file on a worker thread and reports to a Handler, and
 * getImagePathFromVideoPath returns it only if it exists. Other methods read video details from
 * the system MediaStore, ask the media scanner to index files, and merge or sort the date groups
 * and VideoInfo lists used by the video list. runOnUIThread and mUIHandler move work onto the main
 * thread.
 */
package com.tencent.qqgamemi;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.utils.IoUtils;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.plugin.dpsrp.R;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.cache.database.VideoInfo;
import com.tencent.qqgamemi.srp.cache.VideoMapListCache;
import com.tencent.qqgamemi.srp.ui.SrpUIController;
import com.tencent.qqgamemi.srp.util.MediaFile;
import com.tencent.qqgamemi.srp.util.MediaFile.MediaFileType;
import com.tencent.qqgamemi.srp.util.PathUtil;
import com.tencent.qqgamemi.srp.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 视频相关工具类
 */
public class VideoUtil {
    /**
     * Divisor used by getFileSize to turn a byte count into megabytes.
     */
    public static final double SIZE_KB = 1024.0;
    public static final double SIZE_MB = 1024.0 * 1024.0;
    private static final String TAG = "VideoUtil";
    /**
     * Message.what values that createVideoThumbnailPath sends to its Handler; msg.obj is always
     * the video path.
     */
    public static final int WHAT_VIDEOTHUMPATH_SUCCESS = 0;
    public static final int WHAT_VIDEOTHUMPATH_FAIL = 1;

    /**
     * Plain holder for one video's details, filled either from the MediaStore by getVideoFile or
     * from a cached VideoInfo by changeToVideoFile.
     */
    public static class VideoFile {
        public Bitmap thumbnail = null;
        public String videoPath = null;
        public String videoId = null;
        public String videoName = null;
        public long duration = 0L;
        public long size = 0L;
        public long dateTaken = 0L;
    }

    /**
     * One date group of videos; data is the label that addListVideoGroup compares, ignoring case,
     * to merge neighbouring groups.
     */
    public static class VideoGroup<T> {
        private long dataTime;
        private String data;
        private List<T> videoList;

        public long getDataTime() {
            return dataTime;
        }

        public void setDataTime(long dataTime) {
            this.dataTime = dataTime;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Creates the list on first access, so callers can add to it without a null check.
         */
        public List<T> getVideoList() {
            if (videoList == null) {
                videoList = new ArrayList<T>();
            }
            return videoList;
        }

        public void setVideoList(List<T> videolist) {
            videoList = videolist;
        }
    }


    //保存插件提供的图片到本地
    public static String getResPath(Context context,int resID) {

        // Writes the resource image once to a fixed file and returns its absolute path, or an
        // empty string if any step throws. Once the file exists, later calls return it at once
        // without decoding resID, so a different resID still gets the first image.
        File file = null;
        String path = "";

        try {

            file = new File(PathUtil.getVideoRootPath() + "/ScreenRcordImg",
                    "plugin_share_defalut_image.png");
            if(file.exists()) {
                path = file.getAbsolutePath();
                return path;
            }

            // The parent folder may not exist on first use; createNewFile would throw without it.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();

            OutputStream fOut = null;
            boolean written = false;
            try {
                fOut = new FileOutputStream(file);

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
                written = true;
            } finally {
                // A failed write leaves no half-written file behind, so the exists() check on the
                // next call does not return a broken image.
                if (!written) {
                    IoUtils.close(fOut);
                    file.delete();
                }
            }

            // The image is also added to the system image store; if this throws, path stays empty
            // even though the file was written.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());
            path = file.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return  path;
    }

    /**
     * @param filePath
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度
     * @return 指定大小的视频缩略图
     */
    @SuppressLint("InlinedApi")
    public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
        // Renders a MINI_KIND frame, then center-crops and scales it to exactly width by height.
        // OPTIONS_RECYCLE_INPUT frees the intermediate bitmap. Returns null if no frame can be
        // taken or anything throws.
        Bitmap bitmap = null;
        try {
            // 获取视频的缩略图
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 创建视频缩略图
     * @param filePath
     * @param kind     缩略图类型，如 MediaStore.Video.Thumbnails.MINI_KIND
     * @return
     */
    @SuppressLint("InlinedApi")
    public static Bitmap createVideoThumbnail(String filePath, int kind) {
        // Same as the sized overload but returns the frame at the platform's size for kind, or
        // null on any Throwable.
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取视频缩略图路径,为了展示快速提升视频列表获取图片速度
     */
    public static void createVideoThumbnailPath(final String videoPath, final Handler handler) {
        LogUtil.i(TAG, "videoPath is " + videoPath);
        // If videoPath is null or its thumbnail path can't be built, the method returns and the
        // handler gets no message at all.
        final Message msg = Message.obtain();
        if (videoPath == null) {
            return;
        }

        String imgPath = createImagePathFromVideoPath(videoPath);
        if (imgPath == null) {
            return;
        }
        LogUtil.i(TAG, "imgPath is " + imgPath);
        final File imgFile = new File(imgPath);
        // An existing thumbnail is reported as success at once, on the caller's thread.
        if (imgFile.exists()) {
            msg.what = WHAT_VIDEOTHUMPATH_SUCCESS;
            msg.obj = videoPath;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            // Decoding a video frame is slow, so it runs on a new thread; the handler receives the
            // result on its own looper.
            new Thread() {
                public void run() {
                    FileOutputStream out = null;
                    try {
                        if (!imgFile.getParentFile().exists()) {
                            imgFile.getParentFile().mkdirs();
                        }
                        imgFile.createNewFile();
                        out = new FileOutputStream(imgFile);
                        // A null bitmap here makes compress throw, which the catch below turns
                        // into a FAIL message.
                        Bitmap bm = createVideoThumbnail(videoPath, 200, 200);
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();
                        msg.what = WHAT_VIDEOTHUMPATH_SUCCESS;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "\u83b7\u53d6\u7f29\u7565\u56fe\u5931\u8d25\uff01");
                        IoUtils.close(out);
                        // The empty or partial file is removed so a later call does not mistake it
                        // for a finished thumbnail.
                        imgFile.delete();
                        msg.what = WHAT_VIDEOTHUMPATH_FAIL;
                    } finally {
                        // The video path is sent in both outcomes so the receiver can match the
                        // result to its list item.
                        msg.obj = videoPath;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 根据视频路径有名称得到视频图片本地路径
     *
     * @param videoFilePath
     * @return 图片路径
     */
    public static String createImagePathFromVideoPath(String videoFilePath) {
        // Builds the path from the video's grandparent folder. Example: /a/b/Videos/clip.mp4 gives
        // /a/b/ScreenRcordImg/clip.png, with only the text after the last dot replaced. Returns
        // null when the input is null, the video file does not exist, or the grandparent is
        // missing.
        StringBuffer sb = null;
        String imgPath = null;
        if (videoFilePath != null) {
            File videoFile = new File(videoFilePath);
            if (!videoFile.exists()) {
                return null;
            }
            String videoName = videoFile.getName();
            String videoRoot = videoFile.getParentFile().getParent();
            if (videoRoot == null) {
                return null;
            }
            sb = new StringBuffer(videoRoot);
            sb.append(File.separator).append("ScreenRcordImg").append(File.separator)
                    .append(videoName.substring(0, videoName.lastIndexOf(".")) + ".png");
            imgPath = sb.toString();
            LogUtil.i(TAG, "create imgPath is " + imgPath);
        }
        return imgPath;
    }

    /**
     * 根据视频文件路径得到缩略图路径
     *
     * @param videoFilePath 视频文件路径
     * @return 若图片存在则返回，不存在则返回null
     */
    public static String getImagePathFromVideoPath(String videoFilePath) {
        // Only looks up an existing thumbnail; it never creates one, so a video without a
        // thumbnail yet returns null.
        String imgPath = createImagePathFromVideoPath(videoFilePath);
        if (imgPath == null) {
            return null;
        }
        File imgFile = new File(imgPath);
        if (imgFile.exists()) {
            return imgPath;
        }
        return null;
    }

    /**
     * 获取手机已录制视频文件
     *
     * @param context
     * @return
     */
    public static Cursor getVideoFileCursor(Context context) {
        Cursor cursor = null;
        // The selection closes its own parenthesis and appends a GROUP BY clause; only rows with a
        // positive duration are kept, newest added first.
        String where = Media.DURATION + " > 0" + ") GROUP BY (" + "1";//过滤duration为0的视频
        String[] projection = {Media.DATA, Media._ID, Media.DISPLAY_NAME, Media.DURATION, Media.SIZE, Media.RESOLUTION};
        String orderBy = Media.DATE_ADDED + " DESC";
        ContentResolver c = context.getContentResolver();
        try {
            // Returns null if the query throws; the caller owns the returned cursor and must close
            // it.
            cursor = c.query(Media.EXTERNAL_CONTENT_URI, projection, where, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }


    /**
     * 重新扫描指定文件夹路径，以同步到系统媒体库,该方法会扫描文件夹下的第一级文件，并不递归扫描
     *
     * @param context
     * @param folderPath 文件夹路径
     */
    public static void scanFolder(Context context, String folderPath) {
        File folder = new File(folderPath);
        // listFiles is null for a missing or unreadable folder, and then nothing is scanned;
        // subfolders are passed to the scanner as plain paths, not walked.
        File[] listFiles = folder.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            String[] paths = new String[listFiles.length];
            int index = 0;
            for (File file : listFiles) {
                paths[index++] = file.getAbsolutePath();
            }

            // The callback only logs each scanned path and its resulting content URI.
            MediaScannerConnection.scanFile(context, paths, null, new OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i(TAG, "scanFile completed " + path + "-> uri=" + uri);
                }
            });
        }
    }

    /*
     * 扫描单个文件到媒体库
     */
    public static void scanFile(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.i(TAG, "scanFile completed " + path + "-> uri=" + uri);
            }
        });
    }

    /**
     * videoPath takes the cloud source URL rather than a local path, and thumbnail stays null.
     */
    public static VideoFile changeToVideoFile(VideoInfo videoInfo) {
        VideoFile videoFile = new VideoFile();
        videoFile.videoName = videoInfo.fileName;
        videoFile.videoId = videoInfo.videoId;
        videoFile.videoPath = videoInfo.cloudSourceUrl;
        videoFile.size = videoInfo.fileSize;
        videoFile.duration = videoInfo.playTime;
        videoFile.dateTaken = videoInfo.date;
        return videoFile;
    }

    /**
     * 通过文件路径获取视频档案信息
     *
     * @param context
     * @param videourl 视频路径
     * @return
     */
    public static VideoFile getVideoFile(final Context context, final String videourl) {
        // Returns null only for a null context, an empty URL, or a path whose file type is not a
        // video; otherwise it always returns an object, filled as far as the data allows.
        if (context == null || TextUtils.isEmpty(videourl)) {
            return null;
        }
        MediaFileType mediaFileType = MediaFile.getFileType(videourl);
        if (mediaFileType == null || !MediaFile.isVideoFileType(mediaFileType.fileType)) {
            return null;
        }
        String[] projection = {Video.Media.DATA, Video.Media._ID,Video.Media.DISPLAY_NAME, Video.Media.DURATION, Video.Media.SIZE};
        // The MediaStore match on DATA is exact, so surrounding spaces are trimmed first.
        final String formatPath = videourl.trim();
        String where = Video.Media.DATA + "=?";
        String[] whereArgs = {formatPath};
        VideoFile Video = new VideoFile();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
            if (cursor != null && cursor.moveToNext()) {
                Video.videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                Video.videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Video.videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                Video.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                Video.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                try {
                    // DATE_MODIFIED is not in the projection above, so this lookup throws, and the
                    // file's lastModified below is what fills dateTaken.
                    Video.dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                } catch (IllegalArgumentException e) {
                    // date_modified 不在查询结果中时，使用文件的修改时间
                }
                if (Video.dateTaken == 0) {
                    File tempFile = new File(formatPath);
                    Video.dateTaken = tempFile.lastModified();
                }
                if (TextUtils.isEmpty(Video.videoPath)) {
                    Video.videoPath = formatPath;
                }
            } else {
                // With no MediaStore row, only path, length and modification time come from the
                // file; videoId and videoName stay null and duration stays 0.
                File tempFile = new File(formatPath);
                Video.videoPath = formatPath;
                Video.size = tempFile.length();
                Video.dateTaken = tempFile.lastModified();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return Video;
    }

    /**
     * 相同日期的视频分组合并到一起
     *
     * @param list   视频分组集合
     * @param videos 追加的视频分组集合
     */
    public static List<VideoGroup<VideoInfo>> addListVideoGroup(List<VideoGroup<VideoInfo>> list, List<VideoGroup<VideoInfo>> videos) {

        // Merges in place: if list's last group and videos' first group have the same label,
        // ignoring case, their videos are joined and the rest of videos is appended. Example: list
        // [A, B] and videos [b, C] give [A, B+b, C]. Both arguments may be changed, and an empty
        // list returns videos itself.
        if (list == null || videos == null) {
            return null;
        }

        if (list.size() == 0) {
            return videos;
        }

        if (videos.size() == 0) {
            return list;
        }

        String videolastdata = list.get(list.size() - 1).data;
        String videofirstdata = videos.get(0).data;

        if (videolastdata.equalsIgnoreCase(videofirstdata)) {
            list.get(list.size() - 1).getVideoList().addAll(videos.get(0).getVideoList());
            if(videos.size() > 1) {
                videos.remove(0);
                list.addAll(videos);
            }
        } else {
            list.addAll(videos);
        }

        return list;
    }

    /**
     * 根据filepath删除视频描述缓存和视频文件
     *
     * @param videoPath 本机视频路径
     * @return 是否成功删除
     */
    public static boolean deleteVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            LogUtil.e(TAG, "deleteVideo, videoPath is null");
            return false;
        }
        File file = new File(videoPath);

        // The cached description is removed before the file check, so it goes even when the file
        // is already missing.
        VideoMapListCache.deletVideoeDescribeByFilePath(videoPath);

        // Returns true only when the file existed and was deleted.
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }

    public static void checkSpaceLow() {
        // Below 100 MB of free external space, a toast shows the formatted message with the free
        // amount for 3000 ms.
        String message = SCRPlugin.getInstance().getResources().getString(R.string.content_first_low_storage);
        double externalAvailableSpaceInMB = Utility.Space.getExternalAvailableSpaceInMB();
        if (externalAvailableSpaceInMB <= 100) {
            //弹出存储不足提示窗
            SrpUIController.getInstance().showUISRPToast(String.format(message, String.valueOf(externalAvailableSpaceInMB)), 3000);

        }
    }


    /**
     * 生成视频保存路径,用于本地保存视频
     *
     * @return
     */
    public static String getRecordVideoPath() {
        // The name is the 14-digit local time, a hyphen and the current package name, with .mp4
        // added, so two recordings started in the same second for the same package get the same
        // path.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = sDateFormat.format(new Date(System.currentTimeMillis()))
                + "-" + QMiApi.getInstance(SCRPlugin.getInstance().getContext()).getCurrentPackageName();
        return PathUtil.getVideoPath() + "/" + fileName + ".mp4";
    }

    /**
     * Orders by shareType ascending, then by date newest first.
     */
    public static Comparator<VideoInfo> compareMultiple = new Comparator<VideoInfo>() {
        public int compare(VideoInfo o1, VideoInfo o2) {
            int x = o1.shareType - o2.shareType;
            int y = o2.date - o1.date;
            if (x == 0) {   //if x等于0，继续比较y，否则直接返回x
                return y;
            } else {
                return x;
            }
        }
    };

    /**
     * Sorts newest date first; equal dates compare as 0, so a stable sort keeps their order.
     */
    public static Comparator<VideoInfo> compareTimeDESC = new Comparator<VideoInfo>() {
        public int compare(VideoInfo o1, VideoInfo o2) {
            if (o1.date < o2.date) {
                return 1;
            } else if (o1.date > o2.date) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Converts bytes to megabytes rounded half up to two decimals. Example: 1572864 bytes gives
     * 1.5, and 1000000 bytes gives 0.9537 before rounding, so 0.95.
     */
    public static double getFileSize(long sizebyte) {
        return new BigDecimal(sizebyte / SIZE_MB).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Bound to the main looper when the class loads, so posts run on the UI thread whatever thread
     * calls runOnUIThread.
     */
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task right away when already on the main thread, otherwise queues it; a null task
     * is ignored.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (runnable != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                mUIHandler.post(runnable);
            }
        }
    }

    /**
     * 该视频是否已分享
     *
     * @param filePath 视频本地路径
     * @return true:已分享，false未分享
     */
    public static boolean isShared(String filePath) {
        // An empty path, or a path with no cached upload info, counts as shared.
        if(TextUtils.isEmpty(filePath)) {
            return true;
        }

        VideoInfo videoInfo = VideoMapListCache.getVideoUploadInfoByPath(filePath);
        if (videoInfo != null) {
            return videoInfo.shared;
        }

        return true;
    }

}
