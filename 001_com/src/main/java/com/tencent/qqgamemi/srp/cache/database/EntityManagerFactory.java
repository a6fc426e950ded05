/*
 * Opens plugin databases and hands out entity managers for single tables in them. The database
 * name depends on openId: a non-empty openId selects one shared name, and otherwise the name is
 * built from the current plugin id. getPlugin picks the PluginDatabase.getInstance overload. Every
 * database opens at version 1 with one listener that logs version changes and adds a wxVideoId
 * column when the VideoInfo table moves from version 1 to 2. The factory is a lazily built
 * singleton.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.DatabaseCallbacks;
import com.tencent.component.db.SqlDatabase;
import com.tencent.component.plugin.PluginDatabase;
import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.plugin.PluginCommon;
import com.tencent.qqgamemi.plugin.engine.QMiApi;

public class EntityManagerFactory {
    private Context appContext;
    private static volatile EntityManagerFactory instance = null;
    
    /**
     * 获取数据库名字
     */
    private static String getDatabaseName(String openId) {
    	// Example: openId "abc" gives "record_common_encryption", while null or "" gives
    	// "qmi_plugin_record_" followed by the plugin id.
    	if (!TextUtils.isEmpty(openId)) { 
    		return "record_common_encryption";	
    	}
    	
    	QMiApi api = QMiApi.getInstance(PluginCommon.getPluginContext());
    	return "qmi_plugin_record_" + api.getPluginId();
    }
    
    private DatabaseCallbacks.EntityListener upgradeListener = new DatabaseCallbacks.EntityListener()
    {
        @Override
        public void onDatabaseUpgrade(SqlDatabase db, int oldVersion, int newVersion)
        {
            Logger.i("QMiEntityManagerFactory", "onDatabaseUpgrade " + oldVersion + " -> " + newVersion);
            // At database level the 1 to 2 step is only logged; the schema change happens per
            // table in onTableUpgrade.
            if (oldVersion == 1 && newVersion == 2) {
                Logger.i("QMiEntityManagerFactory", "upgrade database from 1 to 2");
            }
        }

        @Override
        public void onDatabaseDowngrade(SqlDatabase db, int oldVersion, int newVersion)
        {
            Logger.i("QMiEntityManagerFactory", "onDatabaseDowngrade " + oldVersion + " -> " + newVersion);
        }

        @Override
        public void onTableUpgrade(SqlDatabase db, String tableName, int oldVersion, int newVersion)
        {
            Logger.i("QMiEntityManagerFactory", "onTableUpgrade [" + tableName + "] " + oldVersion + " -> " + newVersion);
            if (db != null) {
                // The table name is compared ignoring case, so "videoinfo" also matches.
                if ("VideoInfo".equalsIgnoreCase(tableName) && oldVersion == 1 && newVersion == 2) {
                    upgradeVideoInfoTable1To2(db);
                }
            }
        }

        @Override
        public void onTableDowngrade(SqlDatabase db, String tableName, int oldVersion, int newVersion)
        {
            Logger.i("QMiEntityManagerFactory", "onTableDowngrade [" + tableName + "] " + oldVersion + " -> " + newVersion);
        }
    };

    private EntityManagerFactory(Context appContext) {
    	// Keeps the application context rather than the context that was passed in, because the
    	// singleton outlives its callers.
    	this.appContext = appContext.getApplicationContext();
    }
    
    private PluginDatabase getPlugin(String databaseName, String openId) {	
		PluginDatabase plugin = null;
		
		if (!TextUtils.isEmpty(openId)) {
			// The overload that takes true and the openId is used only when openId is non-empty
			// and VideoBus.flag is at least 100. Every other case uses the plain overload, the
			// same as when openId is empty.
			if (PluginCommon.VideoBus.flag >= 100) {
				plugin = PluginDatabase.getInstance(appContext, 1, databaseName, upgradeListener, true, openId);
			}
			else {
				plugin = PluginDatabase.getInstance(appContext, 1, databaseName, upgradeListener);
			}
		}
		else {
			plugin = PluginDatabase.getInstance(appContext, 1, databaseName, upgradeListener);
		}
		
		return plugin;
    }
    
    /**
	 * 单例
	 */
	public static EntityManagerFactory getInstance(Context appContext) {
		// Double-checked locking: the volatile field lets other threads see a fully built instance
		// once the field is non-null.
		if (instance == null) {
			synchronized (EntityManagerFactory.class) {
	            if (instance == null) {
	            	instance = new EntityManagerFactory(appContext);
	            }
	        }
		}
		return instance;
	}
	
	public <T> DatabaseCallbacks<T> getEntityManager(Class<T> claaz, String tableName, String openId)
    {
		// Derives the database name from openId and passes a null key.
		return getEntityManager(claaz, getDatabaseName(openId), tableName, null, openId);
    }
	
    /**
     *  获取数据库EntityManager接口。
     */
    public <T> DatabaseCallbacks<T> getEntityManager(Class<T> claaz, String databaseName, String tableName, byte[] key, String openId)
    {
        // Returns null when getPlugin yields null. Otherwise it passes this class's class loader
        // so the database can load the entity class.
        return getPlugin(databaseName, openId) == null ? null : getPlugin(databaseName, openId).getEntityManager(claaz, tableName, key, getClass().getClassLoader());
    }
    
    // 为videoinfo表增加wxVideoId列
    private void upgradeVideoInfoTable1To2(SqlDatabase db) {
    	if (db == null) {
            Logger.e("QMiEntityManagerFactory", "upgradeVideoInfoTable1To2 failed, db is null");
            return;
    	}
    	
        try {
            // Any exception is logged and swallowed, so a failed ALTER does not abort the upgrade
            // callback.
            db.execSQL("ALTER TABLE videoinfo ADD COLUMN wxVideoId text;");
            Logger.i("QMiEntityManagerFactory", "upgradeVideoInfoTable1To2 success.");
        } catch (Exception e) {
        	Logger.e("QMiEntityManagerFactory", "upgradeVideoInfoTable1To2 failed " + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
