/*
 * Holds an eagerly created singleton that returns entity managers for tables in the "scrdb"
 * database. The database opens at version 1 with the plugin context and no upgrade listener.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.DatabaseCallbacks;
import com.tencent.component.plugin.PluginDatabase;
import com.tencent.qqgamemi.plugin.PluginCommon;

public class ScrDbFactory
{
    private static ScrDbFactory instance = new ScrDbFactory();

    private ScrDbFactory()
    {

    }

    public static ScrDbFactory getInstance()
    {
        return instance;
    }

    public <T> DatabaseCallbacks<T> getEntityManager(Class<T> claaz, String tableName)
    {
        return PluginDatabase.getInstance(PluginCommon.getPluginContext(), 1, "scrdb", null).getEntityManager(claaz, tableName, getClass().getClassLoader());
    }


}
