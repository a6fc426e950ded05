/*
 * Holds the three steps MGCContext puts on its StepChain: publishing the context to ContextHolder,
 * initializing the ConnectionManager, and starting the PreferenceManager.
 */
package com.tencent.qqgamemi.pbware.core;

import com.tencent.qqgamemi.pbware.connection.ConnectionManager;
import com.tencent.qqgamemi.pbware.preference.PreferenceManager;
import com.tencent.qqgamemi.pbware.step.StepChain;

public class InitTasks {
    static class CoreInitTask extends StepChain.InstanceStep<Void> {

        @Override
        protected void execute() {
            // Later code reads the context through ContextHolder.getContext(), which returns null
            // until this step has run.
            ContextHolder.setContext(getContext());
        }

        @Override
        protected String getStepName() {
            return "CoreInit Init";
        }
    }

    static class PreferenceInitTask extends StepChain.InstanceStep<PreferenceManager> {

        @Override
        protected void execute() {
            // The PreferenceManager is attached with setInstance in MGCContext before the chain
            // runs.
            getInstance().start();
        }

        @Override
        protected String getStepName() {
            return "PreferenceManager Init";
        }
    }

    static class ConnectInitTask extends StepChain.InstanceStep<ConnectionManager> {

        @Override
        protected void execute() {
            getInstance().init();
        }

        @Override
        protected String getStepName() {
            return "ConnectManager Init";
        }
    }
}
