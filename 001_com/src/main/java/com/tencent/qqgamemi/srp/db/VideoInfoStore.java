/*
 * Opens a VideoInfo EntityManager through the shared holder; the null video path puts it in the
 * per-game database.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;

import com.tencent.component.db.EntityManager;
import com.tencent.qqgamemi.srp.model.VideoInfo;

public class VideoInfoStore
{
  private final EntityManager<VideoInfo> entityManager;

  public VideoInfoStore(Context context)
  {
    EntityManagerFactoryHolder managerHolder = EntityManagerFactoryHolder.getInstance(context);
    entityManager = managerHolder.getEntityManager(VideoInfo.class, "", null);
  }
}
