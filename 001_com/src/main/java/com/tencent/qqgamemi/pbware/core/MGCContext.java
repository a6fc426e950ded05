/*
 * Owns one process-wide instance that builds the connection, preference and service helpers and
 * runs their startup steps in order on a StepChain. init queues the core step, constructs the
 * managers, then queues the connection and preference steps, so the chain runs context publish,
 * then connection init, then preference start. The static getters call ensureInit, which runs init
 * lazily if it has not yet happened. They need createInstance to have been called first.
 */
package com.tencent.qqgamemi.pbware.core;

import android.content.Context;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.connection.ConnectionManager;
import com.tencent.qqgamemi.pbware.preference.PreferenceManager;
import com.tencent.qqgamemi.pbware.step.StepChain;
import com.tencent.qqgamemi.srp.util.ProcessUtil;

import java.util.Properties;

/**
 * mgc context
 */
public class MGCContext {

    private static MGCContext instance;

    private Context context;
    private StepChain taskManager;
    private ConnectionManager connectManager;
    private PreferenceManager preferenceManager;
    private ServiceHelper serviceHelper;
    /**
     * Set true inside init before the chain runs, so ensureInit does not start a second
     * initialization once the steps are registered.
     */
    private volatile Boolean initialized = false;

    /**
     * Each call replaces the static instance with a new, uninitialized one.
     */
    static MGCContext createInstance(Context context) {
        instance = new MGCContext(context);
        return instance;
    }

    void init() {
        initTaskManager();
        initComponents();
        registerConnectTask();
        registerPreferenceTask();

        synchronized (this) {
            initialized = true;
        }

        startTaskManager();
    }

    private MGCContext(Context context) {
        this.context = context;
    }

    private void ensureInit(){
        // Double-checked locking: the volatile read skips the lock once initialized, and the
        // second check under the lock stops two threads from both running init.
        if(!initialized){
            synchronized (this) {
                if (!initialized) {
                    Logger.e("MGCContext","haven't init in the application onCreate");
                    // Compares the package name with the current process name, so a call from a
                    // secondary process is logged.
                    if (!context.getPackageName().equals(ProcessUtil.getProcessName(context.getApplicationContext()))) {
                        Logger.e("MGCContext","当前进程不是主进程");
                    }

                    Properties reportPackage = new Properties();
                    String processName = ProcessUtil.getProcessName(context.getApplicationContext());
                    reportPackage.setProperty("processName", processName);
                    init();
                }
            }
        }
    }

    private void initTaskManager() {
        taskManager = new StepChain();
        taskManager.addStep(new InitTasks.CoreInitTask());
    }

    private void initComponents() {
        connectManager = new ConnectionManager(context);
        preferenceManager = new PreferenceManager(context);
        serviceHelper = new ServiceHelper(context);
    }

    private void registerConnectTask() {
        taskManager.addStep(new InitTasks.ConnectInitTask().setInstance(connectManager));
    }

    private void registerPreferenceTask() {
        taskManager.addStep(new InitTasks.PreferenceInitTask().setInstance(preferenceManager));
    }

    private void startTaskManager() {
        taskManager.run(context);
    }

    public static ConnectionManager getConnectionManager() {
        instance.ensureInit();
        return instance.connectManager;
    }

    public static ServiceHelper getServiceHelper() {
        instance.ensureInit();
        return instance.serviceHelper;
    }

}
