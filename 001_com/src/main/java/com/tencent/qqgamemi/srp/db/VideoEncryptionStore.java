/*
 * Opens a VideoEncryptionInfo EntityManager through the shared holder; the null video path sends
 * it to the per-game database.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;

import com.tencent.component.db.EntityManager;
import com.tencent.qqgamemi.srp.model.VideoEncryptionInfo;

public class VideoEncryptionStore
{
  private final EntityManager<VideoEncryptionInfo> entityManager;

  public VideoEncryptionStore(Context context)
  {
    EntityManagerFactoryHolder managerHolder = EntityManagerFactoryHolder.getInstance(context);
    entityManager = managerHolder.getEntityManager(VideoEncryptionInfo.class, "", null);
  }
}
