/*
 * A singleton that hands out an EntityManager for each entity class, each one backed by the
 * factory's database named scrdb at this class's own DB_VERSION of 1, not
 * PluginConstant.DB_VERSION.
 */
package com.tencent.qqgamemi.srp.model;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginEntityManagerFactory;
import com.tencent.qqgamemi.QMiCommon;

/**
 * 用于管理DbService的EntityManager<br>
 * 一个插件最好保持只有一个DbService的引用
 */
public class SCRPluginEntityManager 
{
    private static final int DB_VERSION = 1;
    private static SCRPluginEntityManager mInstance = new SCRPluginEntityManager();

    private SCRPluginEntityManager()
    {
    }

    public static SCRPluginEntityManager getInstance()
    {
        return mInstance;
    }

    public <T> EntityManager<T> getEntityManager(Class<T> entityType, String dbTag)
    {
        // Passes this class's class loader so the factory can load entity types that live inside
        // the plugin.
        return PluginEntityManagerFactory.getInstance(QMiCommon.getPluginContext(), DB_VERSION, "scrdb", null)
                .getEntityManager(entityType, dbTag, getClass().getClassLoader());
    }
}
