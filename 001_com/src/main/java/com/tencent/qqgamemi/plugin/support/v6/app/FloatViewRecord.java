package com.tencent.qqgamemi.plugin.support.v6.app;

import java.lang.ref.WeakReference;

/**
 * Bookkeeping for one FloatPanel in a FloatViewStack: its record id, the record that waits for its
 * result, and its lifecycle state.
 */
class FloatViewRecord {

	final FloatPanel panel;
	final FloatViewIntent intent;
	String className;
	boolean temporary = false;
	int recordId;
	int requestCode;
	
	/**
	 * Weak, so a child record does not keep its caller alive. It stays null when no caller is
	 * given.
	 */
	WeakReference<FloatViewRecord> resultToRef;

	ViewState viewState;
	ViewState lastViewState;
	FloatViewStack stack;
	
	FloatViewRecord(int recordId, FloatPanel panel, FloatViewRecord resultTo, int requestCode, FloatViewStack stack){
		this.recordId = recordId;
		this.panel = panel;
		this.intent = panel.getIntent();
		setResultTo(resultTo);
		this.requestCode = requestCode;
		viewState = ViewState.INITIALIZING;
		className = panel.getClass().getName();
		// A manually managed panel is left alone when the task moves to the back or front.
		temporary = panel.isManualManage();
		this.stack = stack;
	}
	
	void setResultTo(FloatViewRecord resultTo){
		if(resultTo != null){
			resultToRef = new WeakReference<FloatViewRecord>(resultTo);
		}
	}
	
	FloatViewRecord getResultTo(){
		return (resultToRef == null) ? null : resultToRef.get();
	}
	
	/**
	 * lastViewState changes only on a real transition, so repeated calls do not overwrite it.
	 */
	private void setState(ViewState newState){
		if(this.viewState != newState){
			this.lastViewState = this.viewState;
			this.viewState = newState;
		}
	}
	
	void setCreateState(){
		panel.dispatchOnCreate();
	}

	void setStartState(){
		if(this.viewState == ViewState.VISIBLE){
			return;
		}
		setState(ViewState.VISIBLE);
		panel.dispatchOnStart();
	}
	
	/**
	 * Manual hide takes priority. A manager hide is ignored while the panel is manually hidden,
	 * and a manual hide after a manager hide does not call dispatchOnStop again, so stop is sent
	 * once.
	 */
	void setStopState(boolean hideManual){
		if(hideManual){
			if(this.viewState == ViewState.HIDE_MANUAL){
				return;
			}
			ViewState tempState = this.viewState;
			setState(ViewState.HIDE_MANUAL);
			if(tempState != ViewState.HIDE_MGR){
				panel.dispatchOnStop();
			}
		} else {
			if(this.viewState == ViewState.HIDE_MGR || this.viewState == ViewState.HIDE_MANUAL){
				return;
			}
			setState(ViewState.HIDE_MGR);
			panel.dispatchOnStop();
		}
	}

	void makeStart(){
		panel.show();
	}
	
	void makeStop(boolean hideManual){
		panel.hide(hideManual);
	}
	
	void makeFinish(){
		panel.finish();
	}
	
	/**
	 * Repeat calls are ignored, so dispatchOnDestroy runs at most once.
	 */
	void setFinishingState(){
		if(this.viewState == ViewState.FINISHING){
			return ;
		}
		this.setState(ViewState.FINISHING);
		panel.dispatchOnDestroy();
	}
	
	enum ViewState{
		INITIALIZING,
		VISIBLE,
		HIDE_MANUAL,
		HIDE_MGR,
		FINISHING,
	}
}
