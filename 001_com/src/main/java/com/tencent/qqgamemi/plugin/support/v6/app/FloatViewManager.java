/*
 * Wraps a single FloatViewStack for the process and exposes it to the plugin: it starts panels,
 * starts activities and permission requests for results, moves panels to front or back, and
 * finishes them. The one instance is created by initDefaultPluginViewManager and read through
 * getDefaultViewManager, which returns null until then. Public calls forward to the stack using
 * the stored context. The package-private report methods carry panel lifecycle changes into the
 * stack, and each is followed by a dispatch hook.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.component.plugin.PluginHelper;

/**
 * 
 * 类说明:插件浮动面板管理类,提供插件面板容器接口,包括启动与关闭面板,切换前后台。
 *
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";	     
    private FloatViewStack mViewStack;
    private Context mContext;
    private String mPluginId;
    /**
     * volatile, so the double-checked creation in initDefaultPluginViewManager publishes a fully
     * built instance to other threads.
     */
    private static volatile FloatViewManager sDefaultViewManager;
  
    private FloatViewManager() {}

	private FloatViewManager(Context context, String pluginId, PluginHelper pluginHelper) {
		// The stack gets task id 1 and the plugin id as its affinity; in the stack these only feed
		// its toString text.
		mViewStack = new FloatViewStack(1, pluginId, pluginHelper);
        mContext = context;
        mPluginId = pluginId;
    }
    
    public void broughtToFront(){
    	mViewStack.broughtToFront();
    	dispatchTaskBroughtToFront();
    	Log.i(TAG, "brought plugin[" + mPluginId + "] to front");
    }
    
    public void moveTaskToBack(){
    	mViewStack.moveToBack();
    	dispatchTaskMoveToBack();
    	Log.i(TAG, "move plugin[" + mPluginId + "] to background");
    }
    
    public void startFloatPanel(FloatPanel caller, FloatViewIntent intent){
    	// Uses the context stored at creation, not one from the caller, when the stack builds the
    	// new panel.
    	mViewStack.startFloatPanel(mContext, caller, intent);
    }
    
    public void startFloatPanelForResult(FloatPanel caller, FloatViewIntent intent, int requestCode){
    	mViewStack.startFloatPanelForResult(mContext, caller, intent, requestCode);
    }
    
    public void startActivityForResult(FloatPanel caller, boolean moveTaskToBack, Intent intent, int requestCode){
    	mViewStack.startActivityForResult(mContext, caller, moveTaskToBack, intent, requestCode);
    }
    
    public void requestPermissions(FloatPanel caller, boolean moveTaskToBack, String[] permissions, int requestCode){
    	mViewStack.requestPermissions(mContext, caller, moveTaskToBack, permissions, requestCode);
    }
    
	public void finishAllFloatPanels() {
		mViewStack.finishAllFloatPanels();
		Log.i(TAG, "finish plugin[" + mPluginId + "]'s all float panels");
	}
        
    void reportPanelCreate(FloatPanel panel) {
    	mViewStack.reportPanelCreate(panel);
    	dispatchFloatViewCreate(panel);
    }

    void reportPanelStart(FloatPanel panel) {
    	mViewStack.reportPanelStart(panel);
    	dispatchFloatViewStart(panel);
    }

    void reportPanelFinish(FloatPanel floatPanel, int resultCode,
			Intent resultData) {
    	mViewStack.reportPanelFinish(floatPanel, resultCode, resultData);
    	dispatchFloatViewDestroy(floatPanel);
    }

    /**
     * A hide is recorded in the stack as a stop; the manual flag is passed through unchanged to
     * the record's stop state.
     */
    void reportPanelHide(FloatPanel panel, boolean manual) {
    	mViewStack.reportPanelStop(panel, manual);
    	dispatchFloatViewStop(panel);
    }

	/**
	 * recordId is the id that startActivityForResult put into the dispatcher intent, so the result
	 * reaches the panel that asked for it.
	 */
	void dispatchActivityResult(int recordId, int requestCode, int resultCode,
			Intent data) {
		mViewStack.dispatchActivityResult(recordId, requestCode, resultCode, data);
	}
	
	void dispatchPermissionsResult(int recordId, int requestCode, String[] permissions,
			int[] grantResults) {
		mViewStack.dispatchPermissionsResult(recordId, requestCode, permissions, grantResults);
	}

	public int getFloatViewSize(){
		return mViewStack.getRecordSize();
	}	
	
    private void dispatchFloatViewCreate(FloatPanel floatPanel) {
    }
    
    private void dispatchFloatViewStart(FloatPanel floatPanel) {
    }
    
    private void dispatchFloatViewStop(FloatPanel floatPanel){
    }
    
    private void dispatchFloatViewDestroy(FloatPanel floatPanel){
    }
    
    private void dispatchTaskMoveToBack(){
    }
    
    private void dispatchTaskBroughtToFront(){
    }
	
	/**
	 * Only the first call creates the manager. Later calls are ignored, even when they pass
	 * another context, plugin id or helper.
	 */
	static void initDefaultPluginViewManager(Context context, String pluginId, PluginHelper pluginHelper) {
		if (sDefaultViewManager == null) {
			synchronized (FloatViewManager.class) {
				if (sDefaultViewManager == null) {
					sDefaultViewManager = new FloatViewManager(context, pluginId, pluginHelper);
				}
			}
		}
	}

	static FloatViewManager getDefaultViewManager() {
		return sDefaultViewManager;
	}
	
	public int getVisibleFloatViewSize(){
		return mViewStack.getVisibleFloatViewSize();
	}
	
	public boolean isFront(){
		return mViewStack.isFront();
	}
	
	/**
	 * Same as finishAllFloatPanels, including its log line.
	 */
	public void finishAllFloatViews(){
		finishAllFloatPanels();
	}
}
