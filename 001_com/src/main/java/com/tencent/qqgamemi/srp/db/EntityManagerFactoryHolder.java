/*
 * Process-wide holder that hands out EntityManagers for the plugin's databases. getEntityManager
 * picks a database name from the video path. getFactory then obtains a PluginEntityManagerFactory
 * for that name on the application context, and the factory builds the manager with this class's
 * class loader.
 */
package com.tencent.qqgamemi.srp.db;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginEntityManagerFactory;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.plugin.info.GameInfo;
import com.tencent.qqgamemi.srp.SCRPlugin;
import com.tencent.qqgamemi.srp.model.PluginConfig;

public class EntityManagerFactoryHolder
{
  /**
   * Volatile, so the double-checked lock in getInstance publishes a fully built holder.
   */
  private static volatile EntityManagerFactoryHolder instance = null;
  private Context appContext;

  private PluginEntityManagerFactory getFactory(String dbName,String path)
  {
    PluginEntityManagerFactory factory = null;

    // The six-argument call that passes true and the path is made only when a path is given and
    // PluginConfig.count is at least 100. Otherwise the four-argument form is used, so a path with
    // count 99 still takes it.
    if (!TextUtils.isEmpty(path))
      if (PluginConfig.count >= 100) {
        LogUtil.d("QMiEntityManagerFactory", "getEntityManagerFactory=" + path + "<<<<" + dbName);
        factory = PluginEntityManagerFactory.getInstance(appContext, 1, dbName, null, true, path);
      }else{
        LogUtil.d("QMiEntityManagerFactory", "getEntityManagerFactory=null");
        factory = PluginEntityManagerFactory.getInstance(appContext, 1, dbName, null);
      }
    else {
      LogUtil.d("QMiEntityManagerFactory", "getEntityManagerFactory path=null");
      factory = PluginEntityManagerFactory.getInstance(appContext,1, dbName, null);
    }
    return factory;
  }

  /**
   * Only the first call's context is used; later contexts are ignored.
   */
  public static EntityManagerFactoryHolder getInstance(Context context)
  {
    if (instance == null) {
      synchronized (EntityManagerFactoryHolder.class)
      {
        if (instance == null) {
          instance = new EntityManagerFactoryHolder(context);
        }
      }
    }
    return instance;
  }

  // A local video path selects the shared encrypted database, otherwise a per-game one is used.
  private static String resolveDbName(String path) {
    String name;
    if (!TextUtils.isEmpty(path))
      name = "record_common_encryption";
    else {
      name = "qmi_plugin_record_" + GameInfo.getInstance(SCRPlugin.getInstance().getContext()).getAppId();
    }
    LogUtil.d("QMiEntityManagerFactory", "name:" + name + "<<<<" + path);
    return name;
  }

  public <T> EntityManager<T> getEntityManager(Class<T> entityClazz, String entityDirPath, String videoLocalPath)
  {
    String dbName = resolveDbName(videoLocalPath);
    return getEntityManager(entityClazz, dbName, entityDirPath, null, videoLocalPath);
  }

  public <T> EntityManager<T> getEntityManager(Class<T> entityClazz, String dbName, String entityDirPath, byte[] dbFilePassWord, String path)
  {
    // getFactory runs twice, once for the null test and once to build the manager, each time
    // logging and asking the library for a factory.
    return getFactory(dbName,path) == null ? null : getFactory(dbName,path).getEntityManager(entityClazz, entityDirPath, dbFilePassWord, getClass().getClassLoader());
  }

  private EntityManagerFactoryHolder(Context context)
  {
    // Keeps the application context rather than the context passed in.
    appContext = context.getApplicationContext();
  }

}
