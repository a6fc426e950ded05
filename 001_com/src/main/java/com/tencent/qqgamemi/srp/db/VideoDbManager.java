/*
 * Singleton front for the record stores. The constructor opens the encryption, describe, report
 * and video-info stores, and the public methods pass description calls on to the describe store.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.srp.SCRPlugin;

public class VideoDbManager
{
  private Context context;
  private VideoEncryptionStore encryptionStore;
  private VideoDescribeStore describeStore;
  private ReportDataStore reportStore;
  private VideoInfoStore videoInfoStore;
  private static VideoDbManager instance = null;

  private VideoDbManager(Context context)
  {
    this.context = context;
    encryptionStore = new VideoEncryptionStore(this.context);
    describeStore = new VideoDescribeStore(this.context);
    reportStore = new ReportDataStore(this.context);
    videoInfoStore = new VideoInfoStore(this.context);
  }

  /**
   * Only the first call's context is used; later calls return the same manager.
   */
  public static VideoDbManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new VideoDbManager(context);
    }
    return instance;
  }

  public static VideoDbManager getDefaultInstance()
  {
    return getInstance(SCRPlugin.getInstance().getContext());
  }  

  /**
   * A null or empty file name is dropped here, but getDescribe and deleteDescribe pass theirs
   * straight through.
   */
  public void saveDescribe(String fileName, String decribe, String extraInfo)
  {
    if (!TextUtils.isEmpty(fileName))
    {
      describeStore.saveDescribe(fileName, decribe, extraInfo);
    }
  }

  public String getDescribe(String fileName)
  {
    return describeStore.getDescribe(fileName);
  }

  /**
   * The argument is used as a file name and handed to deleteByFileName.
   */
  public void deleteDescribe(String decribe)
  {
    describeStore.deleteByFileName(decribe);
  }

}
