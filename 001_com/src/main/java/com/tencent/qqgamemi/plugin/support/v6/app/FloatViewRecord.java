package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Bookkeeping for one FloatPanel: its intent, its place among other records, and its lifecycle
 * state.
 */
class FloatViewRecord {

	final FloatPanel panel;
	final Intent intent;
	String panelClassName;
	boolean keepAlive = false;
	int recordId;
	int order;
	
	/**
	 * Weak, so a child record does not keep its parent alive. It stays null when no parent is
	 * given.
	 */
	WeakReference<FloatViewRecord> parentRef;

	ViewState state;
	ViewState previousState;
	TaskRecord callback;
	
	FloatViewRecord(int recordId, FloatPanel panel, FloatViewRecord parent, int order, TaskRecord callback){
		this.recordId = recordId;
		this.panel = panel;
		this.intent = panel.getFloatViewIntent();
		setParent(parent);
		setOrder(order);
		state = ViewState.INITIALIZING;
		panelClassName = panel.getClass().getName();
		// keepAlive is taken from the panel's isOpaque() at construction.
		keepAlive = panel.isOpaque();
		setCallback(callback);
	}
	
	void setParent(FloatViewRecord parent){
		if(parent != null){
			parentRef = new WeakReference<FloatViewRecord>(parent);
		}
	}
	
	void setOrder(int order){
		this.order = order;
	}
	
	FloatViewRecord getParent(){
		return (parentRef == null) ? null : parentRef.get();
	}
	
	void setCallback(TaskRecord callback){
		this.callback = callback;
	}
	
	/**
	 * previousState changes only on a real transition, so repeated calls do not overwrite it.
	 */
	private void setState(ViewState newState){
		if(this.state != newState){
			this.previousState = this.state;
			this.state = newState;
		}
	}
	
	void release(){
		panel.dispatchCreate();
	}

	void show(){
		if(this.state == ViewState.VISIBLE){
			return;
		}
		setState(ViewState.VISIBLE);
		panel.dispatchStart();
	}
	
	/**
	 * Manual hide takes priority. A manager hide is ignored while the panel is manually hidden,
	 * and a manual hide after a manager hide does not call dispatchStop again, so stop is sent
	 * once.
	 */
	void hide(boolean hideManual){
		if(hideManual){
			if(this.state == ViewState.HIDE_MANUAL){
				return;
			}
			ViewState tempState = this.state;
			setState(ViewState.HIDE_MANUAL);
			if(tempState != ViewState.HIDE_MGR){
				panel.dispatchStop();
			}
		} else {
			if(this.state == ViewState.HIDE_MGR || this.state == ViewState.HIDE_MANUAL){
				return;
			}
			setState(ViewState.HIDE_MGR);
			panel.dispatchStop();
		}
	}

	void resume(){
		panel.show();
	}
	
	void setPanelFocus(boolean isOnResume){
		panel.postHide(isOnResume);
	}
	
	void pause(){
		panel.dismiss();
	}
	
	/**
	 * Repeat calls are ignored, so dispatchDestroy runs at most once.
	 */
	void finish(){
		if(this.state == ViewState.FINISHING){
			return ;
		}
		this.setState(ViewState.FINISHING);
		panel.dispatchDestroy();
	}
	
	enum ViewState{
		INITIALIZING,
		VISIBLE,
		HIDE_MANUAL,
		HIDE_MGR,
		FINISHING,
	}
}
