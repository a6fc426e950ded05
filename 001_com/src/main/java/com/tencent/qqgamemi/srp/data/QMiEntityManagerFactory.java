/*
 * Hands out EntityManager instances for the plugin's database tables. A non-empty save path
 * selects a shared database name and, when PluginConstant.currentVersion is at least 100, a
 * PluginEntityManagerFactory bound to that path. An empty path selects a per-account name built
 * from the QMi uin and the default factory. The singleton holds the application context and is
 * created once through double-checked locking on a volatile field.
 */
package com.tencent.qqgamemi.srp.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginEntityManagerFactory;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;
import com.tencent.qqgamemi.srp.model.PluginConstant;

public class QMiEntityManagerFactory {
    private static final String TAG = "QMiEntityManagerFactory";
    private static final int DATABASE_VERSION = 1;
    private static final String DEFAULT_DB_NAME = "qmi_plugin_record";
    private static final String COMMON_ENCRYPTION_DB_NAME = "record_common_encryption";

    private static volatile QMiEntityManagerFactory sInstance;
    private Context mContext;

    /**
     * For example, an empty path with uin 12345 gives "qmi_plugin_record_12345", while any
     * non-empty path gives the shared name.
     */
    private static String getDBName(String saveFilePath) {
        String dbName;
        if (!TextUtils.isEmpty(saveFilePath)) {
            dbName = COMMON_ENCRYPTION_DB_NAME;
        } else {
            QMiApi api = QMiApi.getInstance(QMiCommon.getPluginContext());
            dbName = DEFAULT_DB_NAME + "_" + api.getUin();
        }
        return dbName;
    }

    /**
     * Picks the database name from the path, then passes it on as the account argument of the
     * five-argument overload.
     */
    public <T> EntityManager<T> getEntityManager(Class<T> entityType, String table, byte[] key, String saveFilePath) {
        String dbName = getDBName(saveFilePath);
        return getEntityManager(entityType, dbName, table, key, saveFilePath);
    }

    /**
     * The providers in this package call this with an empty table name and a null path, which
     * selects the per-account database with no key.
     */
    public <T> EntityManager<T> getEntityManager(Class<T> entityType, String table, String saveFilePath) {
        String dbName = getDBName(saveFilePath);
        return getEntityManager(entityType, dbName, table, null, saveFilePath);
    }

    /**
     * userAccount carries the database name from getDBName; the result is null when no factory is
     * available, and callers check for that.
     */
    public <T> EntityManager<T> getEntityManager(Class<T> entityType, String userAccount, String table, byte[] key, String saveFilePath) {
        return getEntityManagerFactory(userAccount, saveFilePath) == null ? null : getEntityManagerFactory(userAccount, saveFilePath).getEntityManager(entityType, table, key, getClass().getClassLoader());
    }

    /**
     * close and clear must receive the same name and path that were used to open the manager, so
     * that they reach the same factory.
     */
    public void close(String userAccount, String saveFilePath) {
        getEntityManagerFactory(userAccount, saveFilePath).close(userAccount);
    }

    public void clear(String userAccount, String saveFilePath) {
        getEntityManagerFactory(userAccount, saveFilePath).clear(userAccount);
    }

    private QMiEntityManagerFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    private PluginEntityManagerFactory getEntityManagerFactory(String userAccount, String saveFilePath) {
        PluginEntityManagerFactory pluginEntityManagerFactory = null;
        if (!TextUtils.isEmpty(saveFilePath)) {
            // Below version 100 the save path is not passed on, and the factory opens its default
            // location.
            if (PluginConstant.currentVersion >= 100) {
                pluginEntityManagerFactory = PluginEntityManagerFactory.getInstance(mContext,
                        DATABASE_VERSION, userAccount, null, true, saveFilePath);
            } else {
                pluginEntityManagerFactory = PluginEntityManagerFactory.getInstance(
                        mContext, DATABASE_VERSION, userAccount, null);
            }
        } else {
            pluginEntityManagerFactory = PluginEntityManagerFactory.getInstance(
                    mContext, DATABASE_VERSION, userAccount, null);
        }

        return pluginEntityManagerFactory;
    }

    /**
     * Double-checked locking creates one instance; the context passed by later calls is ignored.
     */
    public static QMiEntityManagerFactory getInstance(Context context) {
        if (sInstance == null) {
            synchronized (QMiEntityManagerFactory.class) {
                if (sInstance == null) {
                    sInstance = new QMiEntityManagerFactory(context);
                }
            }
        }
        return sInstance;
    }
}
