/*
 * Wraps Android runtime permission checks for writing external storage and recording audio. The
 * boolean helpers ask ContextCompat whether a permission is granted right now and compare the
 * answer to PERMISSION_GRANTED, so any other result counts as missing. checkSystemPermission
 * passes the listener to RuntimePermissionDialog.startActivity. The outcome is reported through
 * OnCheckRuntimePermissionListener as an array of PermissionResult pairs, each holding a
 * permission name and whether it was granted.
 */
package com.tencent.qqgamemi.srp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import android.support.v4.content.ContextCompat;

import com.tencent.qqgamemi.srp.ui.dialog.RuntimePermissionDialog;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteExternalStoragePermission(Context context)
    {
        return hasPermission(context, Permission.PERMISSION_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasRecordAudioPermission(Context context)
    {
        return hasPermission(context, Permission.PERMISSION_RECORD_AUDIO);
    }

    public static class PermissionResult
    {
        public String permission;
        public boolean hasPermission;

        public PermissionResult(String permission, boolean hasPermission)
        {
            this.permission = permission;
            this.hasPermission = hasPermission;
        }
    }

    /**
     * Callback for the outcome of checkSystemPermission, reported as pairs of permission name and
     * grant state.
     */
    public interface OnCheckRuntimePermissionListener
    {
        void onResult(PermissionResult[] permissions);
    }

    public static void checkSystemPermission(final Context context, final OnCheckRuntimePermissionListener listener)
    {
        // Nothing is returned here, so the listener is the only channel for the outcome.
        RuntimePermissionDialog.startActivity(context, listener);
    }

    public static class Permission
    {
        public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    }

    public static class PermissionsRequestCode
    {
        public static final int REQUEST_CODE_PERMISSION_STORAGE_AUDIO = 0;
        /**
         * These codes are 512 (bit 9) and 1024 (bit 10), which differ from each other and from the
         * combined storage-and-audio code 0.
         */
        public static final int REQUEST_CODE_PERMISSION_STORAGE = 1 << 9;
        public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 1 << 10;
    }

}
