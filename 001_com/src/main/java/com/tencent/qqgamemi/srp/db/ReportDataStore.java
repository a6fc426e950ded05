/*
 * Opens a ReportData EntityManager through the shared holder; the null video path sends it to the
 * per-game database named after the app id.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;

import com.tencent.component.db.EntityManager;
import com.tencent.qqgamemi.srp.model.ReportData;

public class ReportDataStore
{
  private final EntityManager<ReportData> entityManager;

  public ReportDataStore(Context context)
  {
    EntityManagerFactoryHolder managerHolder = EntityManagerFactoryHolder.getInstance(context);
    entityManager = managerHolder.getEntityManager(ReportData.class, "", null);
  }
}
