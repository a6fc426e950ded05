/*
 * Maps upper-case extensions to a type number and a MIME type, in a table filled once when the
 * class loads. getFileType takes the text after the path's last dot, upper-cases it and looks it
 * up; isVideoFileType tests a type number against the video range.
 */
package com.tencent.qqgamemi.srp.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Media type of a file, told from its extension.
 */
public class MediaFile {
    public static final int FILE_TYPE_MP4 = 301;
    public static final int FILE_TYPE_M4V = 302;
    public static final int FILE_TYPE_3GPP = 303;
    public static final int FILE_TYPE_MKV = 304;
    public static final int FILE_TYPE_WEBM = 305;
    public static final int FILE_TYPE_AVI = 306;
    /**
     * isVideoFileType needs the video numbers to run without gaps from MP4 to AVI, so a new video
     * type has to fall inside 301..306 or these bounds have to move.
     */
    private static final int FIRST_VIDEO_FILE_TYPE = FILE_TYPE_MP4;
    private static final int LAST_VIDEO_FILE_TYPE = FILE_TYPE_AVI;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> sFileTypeMap = new HashMap<String, MediaFileType>();

    static {
        add("MP4", FILE_TYPE_MP4, "video/mp4");
        add("M4V", FILE_TYPE_M4V, "video/mp4");
        // 3GP and 3GPP share one entry type, so either extension gives FILE_TYPE_3GPP.
        add("3GP", FILE_TYPE_3GPP, "video/3gpp");
        add("3GPP", FILE_TYPE_3GPP, "video/3gpp");
        add("MKV", FILE_TYPE_MKV, "video/x-matroska");
        add("WEBM", FILE_TYPE_WEBM, "video/webm");
        add("AVI", FILE_TYPE_AVI, "video/avi");
    }

    private static void add(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType >= FIRST_VIDEO_FILE_TYPE && fileType <= LAST_VIDEO_FILE_TYPE;
    }

    /** The type for the path's extension, or null when it has none we know. */
    public static MediaFileType getFileType(String path) {
        // Only the last dot counts, e.g. "clip.backup.mp4" is looked up as MP4.
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0) {
            return null;
        }
        // Keys are upper-case, so "clip.Mp4" still finds MP4; Locale.ROOT keeps the result
        // independent of the device language. A dot inside a folder name, as in "a.b/clip", gives
        // "B/CLIP", which misses and returns null.
        return sFileTypeMap.get(path.substring(lastDot + 1).toUpperCase(Locale.ROOT));
    }
}
