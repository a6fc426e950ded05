/*
 * Opens plugin databases and hands out entity managers for a given class, choosing the database
 * name and whether to open it encrypted from the game id. It is a lazily created singleton that
 * keeps only the application context from the first getInstance call.
 */
package com.tencent.qqgamemi.srp.cache.database;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginDatabase;
import com.tencent.qqgamemi.plugin.SCRPlugin;
import com.tencent.qqgamemi.plugin.settings.PluginSettings;

public class DatabaseManager {
	private static volatile DatabaseManager instance;
	private Context appContext;

	/**
	 * A non-empty argument selects the shared name record_common_encryption; a null or empty one
	 * builds qmi_plugin_record_ plus the configured record position.
	 */
	private static String getDbName(String scene) {
		String appId = !TextUtils.isEmpty(scene) ? "record_common_encryption" : ("qmi_plugin_record_" + PluginSettings.getConfig(SCRPlugin
				.getInstance().getContext()).getRecordPosition());
		return appId;
	}

	public <T> EntityManager<T> createEntityManager(Class<T> clazz, String scene, String gameId) {
		// gameId, not scene, picks the database name here.
		return createEntityManagerWithKey(clazz, getDbName(gameId), scene, null, gameId);
	}

	public <T> EntityManager<T> createEntityManagerWithKey(Class<T> clazz, String dbName,
			String scene, byte[] keyValue, String gameId) {

		// Returns null whenever getPluginDatabase yields no database.
		if (getPluginDatabase(dbName, gameId) == null) {
			return null;
		} else {
			return getPluginDatabase(dbName, gameId).getEntityManager(clazz, scene, keyValue, getClass()
					.getClassLoader());
		}
	}

	private DatabaseManager(Context context) {
		this.appContext = context.getApplicationContext();
	}

	private PluginDatabase getPluginDatabase(String dbName, String gameId) {
		PluginDatabase pluginDatabase = null;
		if (!TextUtils.isEmpty(gameId)) {
			// Encryption keyed on gameId applies only when DatabaseConfig.version is at least 100;
			// below that, or with an empty gameId, the plain open is used.
			if (DatabaseConfig.version >= 100) {
				pluginDatabase = PluginDatabase.openEncrypted(this.appContext, 1, dbName, null, true, gameId);
			} else {
				pluginDatabase = PluginDatabase.open(this.appContext, 1, dbName, null);
			}

		} else {
			pluginDatabase = PluginDatabase.open(this.appContext, 1, dbName, null);
		}
		return pluginDatabase;
	}

	public static DatabaseManager getInstance(Context c) {
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				if (instance == null) {
					instance = new DatabaseManager(c);
				}
			}
		}
		return instance;
	}
}
