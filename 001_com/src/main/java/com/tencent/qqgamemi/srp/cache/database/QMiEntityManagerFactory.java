/*
 * Hands out EntityManagers for the plugin's databases by delegating to PluginEntityManagerFactory.
 * It picks the database name and, for a non-empty teaKey, the encrypted factory call. The two
 * shorter getEntityManager overloads derive the database name from teaKey and then call the full
 * overload. The full overload looks up the factory and asks it for a manager loaded with this
 * class's ClassLoader. The instance is a lazily created singleton that holds the application
 * context.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginEntityManagerFactory;
import com.tencent.qqgamemi.QMiCommon;
import com.tencent.qqgamemi.plugin.api.QMiApi;

/**
 * 实体管理类，存取数据库的入口
 * <p/>
 * 请使用DataModel来存取管理数据库包
 */
public class QMiEntityManagerFactory {
	private static final String TAG = "QMiEntityManagerFactory";
	private static final int DATABASE_VERSION = 1;
	private static final String DEFAULT_DB_NAME = "qmi_plugin_record";
	private static final String COMMON_ENCRYPTION_DB_NAME = "record_common_encryption";

	private Context mContext;
	private volatile static QMiEntityManagerFactory sInstance;

	/**
	 * A non-empty teaKey always selects the shared encryption database. Otherwise the name is per
	 * user; for example, uin 12345 gives "qmi_plugin_record_12345". The providers in this package
	 * pass a null teaKey, so they all use the per-user database.
	 */
	private static String getDBName(String teaKey) {
		String dbName;
		if (!TextUtils.isEmpty(teaKey)) {
			dbName = COMMON_ENCRYPTION_DB_NAME;
		} else {
			dbName = DEFAULT_DB_NAME + "_"
					+ QMiApi.getInstance(QMiCommon.getPluginContext()).getUin();
		}
		return dbName;
	}

	public <T> EntityManager<T> getEntityManager(Class<T> clazz,
			String tableName, byte[] key, String teaKey) {
		return getEntityManager(clazz, getDBName(teaKey), tableName, key,
				teaKey);
	}

	public <T> EntityManager<T> getEntityManager(Class<T> clazz,
			String tableName, String teaKey) {
		return getEntityManager(clazz, getDBName(teaKey), tableName, null,
				teaKey);
	}

	public <T> EntityManager<T> getEntityManager(Class<T> clazz, String dbName,
			String tableName, byte[] key, String teaKey) {
		PluginEntityManagerFactory entityManagerFactory = getEntityManagerFactory(dbName, teaKey);

		// Returns null when no factory is obtained, so callers have to handle a null manager.
		return entityManagerFactory == null ? null : entityManagerFactory.getEntityManager(clazz, tableName, key, getClass().getClassLoader());
	}

	/**
	 * 关闭数据库
	 */
	public void close(String dbName, String teaKey) {
		getEntityManagerFactory(dbName, teaKey).close(dbName);
	}

	/**
	 * 清空数据
	 */
	public void clear(String dbName, String teaKey) {
		getEntityManagerFactory(dbName, teaKey).clear(dbName);
	}

	private QMiEntityManagerFactory(Context context) {
		// Keeps the application context, so the singleton does not hold on to whatever context the
		// first caller passed.
		mContext = context.getApplicationContext();
	}

	private PluginEntityManagerFactory getEntityManagerFactory(String dbName, String teaKey) {
		if (!TextUtils.isEmpty(teaKey)) {
			// The factory call that takes teaKey is used only when VersionCodeInfo.currentVersion
			// is at least 100. Below that, including the default 0, it makes the same plain call
			// as for an empty key.
			if (VersionCodeInfo.currentVersion >= 100) {
				return PluginEntityManagerFactory.getInstance(mContext, DATABASE_VERSION, dbName, null, true, teaKey);
			} else {
				return PluginEntityManagerFactory.getInstance(mContext, DATABASE_VERSION, dbName, null);
			}
		}
		return PluginEntityManagerFactory.getInstance(mContext, DATABASE_VERSION, dbName, null);
	}

	/**
	 * Double-checked locking on the volatile field means concurrent first calls still create only
	 * one instance.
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
