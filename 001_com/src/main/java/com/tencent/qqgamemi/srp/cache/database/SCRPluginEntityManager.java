/*
 * An eagerly created singleton that returns EntityManagers for the fixed database "scrdb" at
 * version 1. It uses SCRPlugin's context rather than the QMi plugin context.
 */
package com.tencent.qqgamemi.srp.cache.database;

import com.tencent.component.db.EntityManager;
import com.tencent.component.plugin.PluginEntityManagerFactory;
import com.tencent.qqgamemi.plugin.SCRPlugin;

public class SCRPluginEntityManager {
	private static final int DB_VERSION = 1;

	private static SCRPluginEntityManager mInstance = new SCRPluginEntityManager();

	private SCRPluginEntityManager() {

	}

	public static SCRPluginEntityManager getInstance() {
		return mInstance;
	}

	public <T> EntityManager<T> getEntityManager(Class<T> clazz, String tableName) {
		PluginEntityManagerFactory entityManagerFactory = PluginEntityManagerFactory.getInstance(SCRPlugin.getInstance().getContext(),
				DB_VERSION, "scrdb", null);
		// Each call fetches the factory anew and asks it for a manager loaded with this class's
		// ClassLoader.
		return entityManagerFactory.getEntityManager(clazz, tableName, getClass().getClassLoader());
	}
}
