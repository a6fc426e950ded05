/*
 * Defines initialization steps for InitializeStepTable. One step stores the step's context in
 * AppContextHolder. The other two fetch their PreferenceManager or ConnectionManager through
 * getObject and call init on it, and getName labels each step.
 */
package com.tencent.qqgamemi.mgc.core;

import com.tencent.qqgamemi.mgc.configuration.PreferenceManager;
import com.tencent.qqgamemi.mgc.connection.ConnectionManager;
import com.tencent.qqgamemi.mgc.step.InitializeStepTable;

public class InitialDetail {
	
	 /**
	  * Takes no object (Void) and needs only getContext.
	  */
	 static class CoreInit extends InitializeStepTable.IntializeStep<Void>
	{

		@Override
		protected void run() {
			AppContextHolder.setAppContext(getContext());
		}

		@Override
		protected String getName() {
			return "CoreInit Init";
		}
		
	}
	
	 static class PreferenceManagerInit extends InitializeStepTable.IntializeStep<PreferenceManager>
	{

		@Override
		protected void run() {
			PreferenceManager manager = getObject();
			manager.init();
		}

		@Override
		protected String getName() {
			return "PreferenceManager Init";
		}
		
	}
	
	
	static class ConnectManagerInit extends InitializeStepTable.IntializeStep<ConnectionManager>
	{

		@Override
		protected void run() {
			ConnectionManager manager = getObject();
			manager.init();
		}

		@Override
		protected String getName() {
			return "ConnectManager Init";
		}
		
	}
}
