/*
 * Keeps a description and extra info for each video file name in the per-game database.
 * saveDescribe updates the row found by findByFileName or creates one, then saves it. getDescribe
 * and deleteByFileName also key on the fileName column.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.srp.model.VideoDescribeInfo;

public class VideoDescribeStore
{
  private final EntityManager<VideoDescribeInfo> entityManager;

  public VideoDescribeStore(Context context)
  {
    EntityManagerFactoryHolder managerHolder = EntityManagerFactoryHolder.getInstance(context);
    entityManager = managerHolder.getEntityManager(VideoDescribeInfo.class, "", null);
  }

  public void saveDescribe(String fileName, String decribe, String extraInfo)
  {
    // A null becomes a single space, which counts as non-empty, so a row is written when either
    // value was null; only two empty strings skip the save.
    if (decribe == null) {
      decribe = " ";
    }
    if (extraInfo == null) {
      extraInfo = " ";
    }

    if ((!TextUtils.isEmpty(decribe)) || (!TextUtils.isEmpty(extraInfo)))
    {
      LogUtil.i("VideoDescribeProvider", "fileName,decribe=" + fileName + ":" + decribe + ",extraInfo:" + extraInfo);
      // Reusing the found entity lets saveOrUpdate overwrite that row instead of adding another
      // for the same file name.
      VideoDescribeInfo info = findByFileName(fileName);
      if (info != null) {
        info.DESCRIBE = decribe;
        info.EXTRAINFO = extraInfo;
      } else {
        info = new VideoDescribeInfo();
        info.FINE_NAME = fileName;
        info.DESCRIBE = decribe;
        info.EXTRAINFO = extraInfo;
      }
      // If no manager could be obtained, the save is dropped without notice.
      if (entityManager != null)
        entityManager.saveOrUpdate(info);
    }
  }

  public VideoDescribeInfo findByFileName(String fileName)
  {
    // A null manager makes lookups return null, so getDescribe then returns null as well.
    if (entityManager == null) {
      LogUtil.d("VideoDescribeProvider", "mEntityManager= null");
      return null;
    }

    LogUtil.d("VideoDescribeProvider", "findVideoDescribeInfoByFileName=" + fileName);
    VideoDescribeInfo info2 = (VideoDescribeInfo)entityManager.findFirst(Selector.create().where("fileName", "=", fileName));
    if (info2 != null) {
      LogUtil.d("VideoDescribeProvider", "findVideoDescribe=" + info2.toString());
    }
    return info2;
  }

  public String getDescribe(String fileName)
  {
    VideoDescribeInfo info = findByFileName(fileName);
    if (info != null) {
      return info.DESCRIBE;
    }
    return null;
  }

  public void deleteByFileName(String fileName)
  {
    LogUtil.i("VideoDescribeProvider", "decribe=" + fileName);
    entityManager.delete(WhereBuilder.create("fileName", "=", fileName));
  }
}
