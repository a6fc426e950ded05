/*
 * Keeps the ordered records of a plugin's floating panels and drives their lifecycle. It creates
 * panels by class name under three launch modes and tracks start, stop and finish reports. It
 * returns results to the panel that started another one, and routes activity and permission
 * results back by record id. viewRecords holds the newest record at index 0, and the top record is
 * the first one not hidden manually. List access goes through a reentrant read/write lock, and
 * write-locked sections may call read-locked helpers, which that lock permits.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.qqgamemi.plugin.support.v6.app.FloatViewRecord.ViewState;
import com.tencent.qqgamemi.plugin.support.v6.utils.SupportUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class FloatViewStack {
	private static final String TAG = "FloatViewStack";
	/**
	 * Incremented before use, so the first record id is 1.
	 */
	private AtomicInteger mRecordIdIndex = new AtomicInteger(0);
	private ReadWriteLock mViewRecordLock = new ReentrantReadWriteLock();
	/**
	 * Request code meaning no result is wanted; addPanelToTask then looks up no result target.
	 */
	public static final int DEFAULT_REQUEST_CODE = -1;
	
	final int taskId;
	/**
	 * Cache for toString, filled on its first call.
	 */
	String stringName;
	final String affinity;
	List<FloatViewRecord> viewRecords;
	private PluginHelper mPluginHelper;

	FloatViewStack(int _taskId, String taskAffinity, PluginHelper pluginHelper) {
		taskId = _taskId;
		affinity = taskAffinity;
		mPluginHelper = pluginHelper;
		viewRecords = new ArrayList<FloatViewRecord>();
	}

	/**
	 * Restarts only records that were visible before the last move to back. Records that are null,
	 * have no panel, are temporary or were hidden by hand are skipped.
	 */
	public void broughtToFront() {
		try {
			mViewRecordLock.readLock().lock();
			for (FloatViewRecord record : viewRecords) {
				if (record == null
						|| (record.panel == null)
						|| record.temporary
						|| (record.viewState == ViewState.HIDE_MANUAL)
						|| (record.lastViewState != ViewState.VISIBLE)) {
					continue;
				}
				record.makeStart();
			}
		} finally {
			mViewRecordLock.readLock().unlock();
		}
	}

	/**
	 * Stops each non-null, non-temporary record, passing false as the manual flag.
	 */
	public void moveToBack() {
		try {
			mViewRecordLock.readLock().lock();
			for (FloatViewRecord record : viewRecords) {
				if (record == null || record.temporary) {
					continue;
				}
				record.makeStop(false);
			}
		} finally {
			mViewRecordLock.readLock().unlock();
		}
	}

	public void reportPanelCreate(FloatPanel panel) {
		addPanelToTask(panel, null, DEFAULT_REQUEST_CODE, true);
	}
	
	/**
	 * A panel without a record gets its start callback directly, so its lifecycle still advances.
	 */
	public void reportPanelStart(FloatPanel panel) {
		FloatViewRecord record = findViewRecordByPanel(panel);
		if (record != null) {
			record.setStartState();
		} else {
			panel.dispatchOnStart();
		}
	}
	
	public void reportPanelStop(FloatPanel panel, boolean manual) {
		FloatViewRecord record = findViewRecordByPanel(panel);
		if (record != null) {
			record.setStopState(manual);
		} else {
			panel.dispatchOnStop();
		}
	}

	/**
	 * Results for an unknown id, or for a panel that is missing or already finishing, are dropped.
	 */
	public void dispatchActivityResult(int recordId, int requestCode,
			int resultCode, Intent data) {
		FloatViewRecord record = findViewRecordByRecordId(recordId);

		if (record != null) {
			FloatPanel panel = record.panel;
			if (panel != null && !panel.isFinishing())
				panel.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void dispatchPermissionsResult(int recordId, int requestCode,
			String[] permissions, int[] grantResults) {
		FloatViewRecord record = findViewRecordByRecordId(recordId);

		if (record != null) {
			FloatPanel panel = record.panel;
			if (panel != null && !panel.isFinishing())
				panel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public int getRecordSize(){
		try{
			mViewRecordLock.readLock().lock();
			return viewRecords.size();
		} finally {
			mViewRecordLock.readLock().unlock();
		}
	}
	
	public int getVisibleFloatViewSize() {
		try {
			mViewRecordLock.readLock().lock();
			int result = 0;
			for (FloatViewRecord record : viewRecords) {
				if (record == null || record.viewState != ViewState.VISIBLE) {
					continue;
				}
				result++;
			}
			return result;
		} finally {
			mViewRecordLock.readLock().unlock();
		}
	}
	
	/**
	 * True when at least one record is VISIBLE.
	 */
	public boolean isFront(){
		return getVisibleFloatViewSize() > 0;
	}

	private FloatViewRecord findViewRecordByPanel(FloatPanel panel) {
		if (panel != null) {
			try {
				mViewRecordLock.readLock().lock();
				for (FloatViewRecord record : viewRecords) {
					// Matches by identity, not by equals.
					if (record.panel == panel) {
						return record;
					}
				}
			} finally {
				mViewRecordLock.readLock().unlock();
			}
		}
		return null;
	}

	private FloatViewRecord findViewRecordByRecordId(int recordId) {
		// Negative ids never match; ids handed out start at 1.
		if (recordId >= 0) {
			try {
				mViewRecordLock.readLock().lock();
				for (FloatViewRecord record : viewRecords) {
					if (record.recordId == recordId) {
						return record;
					}
				}
			} finally {
				mViewRecordLock.readLock().unlock();
			}
		}
		return null;
	}

	/**
	 * Finds or creates the record of panel. With a non-default request code, the record of
	 * resultTo becomes the result target. For an existing record, the create state can be set
	 * again, and resultTo and requestCode are filled in only while they are still unset.
	 */
	private FloatViewRecord addPanelToTask(FloatPanel panel,
			FloatPanel resultTo, int requestCode, boolean invokeOnCreate) {
		FloatViewRecord resultViewRecord = null;

		if (requestCode != DEFAULT_REQUEST_CODE) {
			// need to call a panel for result
			resultViewRecord = findViewRecordByPanel(resultTo);
		}

		FloatViewRecord viewRecord = findViewRecordByPanel(panel);
		if (viewRecord == null) {
			try {
				mViewRecordLock.writeLock().lock();
				// Checked again under the write lock so two threads adding the same panel create
				// one record; the read lock taken inside is allowed while the write lock is held.
				viewRecord = findViewRecordByPanel(panel);
				if (viewRecord == null) {
					FloatViewRecord newRecord = new FloatViewRecord(
							mRecordIdIndex.addAndGet(1), panel, resultViewRecord,
							requestCode, this);
					// Index 0 is the top of the stack, so a new panel always goes above the
					// others.
					viewRecords.add(0, newRecord);
					Log.i(TAG, "add a panel to task.");
					if (invokeOnCreate) {
						newRecord.setCreateState();
					}
				}
			} finally {
				mViewRecordLock.writeLock().unlock();
			}
		} else {
			if (invokeOnCreate) {
				viewRecord.setCreateState();
			}
			if (resultViewRecord != null && viewRecord.getResultTo() == null) {
				viewRecord.setResultTo(resultViewRecord);
			}
			if (viewRecord.requestCode == DEFAULT_REQUEST_CODE) {
				viewRecord.requestCode = requestCode;
			}
		}

		return viewRecord;
	}

	public void reportPanelFinish(FloatPanel floatPanel, int resultCode,
			Intent resultData) {
		FloatViewRecord viewRecord = findViewRecordByPanel(floatPanel);

		if (viewRecord != null) {
			try {
				mViewRecordLock.writeLock().lock();
				// Taken before removal so the code can tell whether the finished record was the
				// top one.
				FloatViewRecord lastTopRecord = findTopViewRecord();
				
				if (viewRecord != null) {
					viewRecords.remove(viewRecord);
					Log.i(TAG, "remove a panel from task.");
				}
				viewRecord.setFinishingState();

                // Only removing the top can expose a manually hidden record that has to be started
                // again.
                if (lastTopRecord == viewRecord){
                    onTopRecordRemove();
                }

				final FloatViewRecord resultTo = viewRecord.getResultTo();
				// Integer.MIN_VALUE is the marker removePanelFromTask passes for no result. A
				// result target that has no panel or is finishing also gets nothing.
				if (resultTo != null && resultCode != Integer.MIN_VALUE && resultTo.panel != null
						&& !resultTo.panel.isFinishing()) {
					resultTo.panel.dispatchPanelResult(viewRecord.requestCode,
							resultCode, resultData);
				}
			} finally {
				mViewRecordLock.writeLock().unlock();
			}
		} else {
			// A panel without a record gets its destroy callback directly.
			floatPanel.dispatchOnDestroy();
		}
	}

	public void removePanelFromTask(FloatPanel panel) {
		// Finishes the panel without sending a result to the panel that started it.
		reportPanelFinish(panel, Integer.MIN_VALUE, null);
	}
	
	private FloatViewRecord findTopViewRecord() {
		try {
			mViewRecordLock.readLock().lock();
			return findTopViewRecordInner();
		} finally {
			mViewRecordLock.readLock().unlock();
		}
	}

	/**
	 * Caller must hold a lock. It scans from index 0, the newest record, and returns the first one
	 * not HIDE_MANUAL. It returns null on an empty list or when every record was hidden manually.
	 */
	private FloatViewRecord findTopViewRecordInner() {
		FloatViewRecord topRecord = null;
		if (viewRecords.size() > 0) {
			for (int i = 0; i < viewRecords.size(); i++) {
				FloatViewRecord record = viewRecords.get(i);
				if (record != null && record.viewState != ViewState.HIDE_MANUAL) {
					topRecord = record;
					break;
				}
			}
		}

		return topRecord;
	}
	
	
	/**
	 * Runs under the write lock after the old top is removed; if the new first record was hidden
	 * manually, it is started again.
	 */
	private void onTopRecordRemove(){
		FloatViewRecord newTopRecord = viewRecords.isEmpty() ? null : viewRecords.get(0);
		if (newTopRecord != null && newTopRecord.viewState == ViewState.HIDE_MANUAL){
			newTopRecord.makeStart();
		}	
	}

	public void finishAllFloatPanels() {
		try {
			mViewRecordLock.writeLock().lock();
			Log.i(TAG, "remove all panel from task(size:" + viewRecords.size()
					+ ").");
			// Iterates a copy so changes to viewRecords while records finish cannot disturb the
			// loop; the list is cleared afterwards regardless.
			ArrayList<FloatViewRecord> t = new ArrayList<FloatViewRecord>(
					viewRecords);
			Iterator<FloatViewRecord> it = t.iterator();
			while (it.hasNext()) {
				FloatViewRecord pluginViewRecord = it.next();
				if (pluginViewRecord != null) {
					pluginViewRecord.makeFinish();
				}
			}

			viewRecords.clear();
		} finally {
			mViewRecordLock.writeLock().unlock();
		}
	}

	public void startFloatPanel(Context context, FloatPanel caller,
			FloatViewIntent intent) {
		startFloatPanelForResult(context, caller, intent, DEFAULT_REQUEST_CODE);
	}
	
	/**
	 * Loads the class by name and calls its constructor that takes a Context. Every reflection
	 * failure is rethrown as a RuntimeException naming the class.
	 */
	private FloatPanel newFloatPanel(Context context, String className){
		try {
			@SuppressWarnings("unchecked")
			Class<? extends FloatPanel> floatPanel = (Class<? extends FloatPanel>) Class
					.forName(className);
			Constructor<? extends FloatPanel> c = floatPanel.getDeclaredConstructor(Context.class);
			return c.newInstance(context);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure class name exists, is public",
					e);
		} catch (InstantiationException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure class name exists, is public",
					e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure has a constructor with context parameter ,and that is public",
					e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure has a constructor with context parameter ,and that is public",
					e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure has a constructor with context parameter ,and that is public",
					e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Unable to instantiate float panel "
					+ className + ": make sure has a constructor with context parameter ,and that is public",
					e);
		}
	}
	
	/**
	 * The record is added before show, with invokeOnCreate false. If setIntent, adding or show
	 * throws, the panel is taken out of the stack without a result and the error is rethrown
	 * wrapped.
	 */
	private void startStandardFloatPanel(Context context,
			FloatPanel caller, String className, FloatViewIntent intent,
			int requestCode) {
		FloatPanel p = newFloatPanel(context, className);
		if (p != null) {
			try {
				p.setIntent(intent);
				addPanelToTask(p, caller, requestCode, false);
				p.show();
			} catch (Exception e) {
				removePanelFromTask(p);
				throw new RuntimeException("start float panel failed.", e);
			}
		}
	}
	
	private void startSingleTopFloatPanel(Context context, FloatPanel caller,
			String className, FloatViewIntent intent, int requestCode) {
		// Reuses the top panel only when its class name matches: it is shown first if not visible,
		// then gets the new intent. Example: if A is on top and A starts single top, A gets the
		// intent; if B starts instead, a new B is created.
		FloatViewRecord topRecord = findTopViewRecord();
		if (topRecord != null
				&& className.equals(topRecord.className)) {
			if (topRecord.viewState != ViewState.VISIBLE){
				Log.w(TAG, "startSingleTopFloatPanel when panel is not visible");
				topRecord.panel.show(); //make visible
			}
			topRecord.panel.dispatchOnNewIntent(intent);
		} else {
			startStandardFloatPanel(context, caller, className, intent,
					requestCode);
		}
	}
	
	private void startSingleTaskFloatPanel(Context context, FloatPanel caller,
			String className, FloatViewIntent intent, int requestCode) {
		// Picks the newest record of this class and finishes every record above it, meaning lower
		// indexes. It then shows that record if needed and passes it the new intent. Example: with
		// [C, B, A] and B started single task, C is finished, B gets the intent and A stays.
		FloatViewRecord targetRecord = null;
		if (!TextUtils.isEmpty(className)) {
			try {
				mViewRecordLock.readLock().lock();
				for (FloatViewRecord record : viewRecords) {
					if (className.equals(record.className)) {
						targetRecord = record;
						break;
					}
				}
			} finally {
				mViewRecordLock.readLock().unlock();
			}
		}
		
		if (targetRecord != null) {
			try {
				mViewRecordLock.writeLock().lock();
				ArrayList<FloatViewRecord> t = new ArrayList<FloatViewRecord>(
						viewRecords);
				Iterator<FloatViewRecord> it = t.iterator();
				while (it.hasNext()) {
					FloatViewRecord pluginViewRecord = it.next();
					if (pluginViewRecord != targetRecord) {
						if (pluginViewRecord != null) {
							pluginViewRecord.makeFinish();
						}
					} else {
						break;
					}
				}
			} finally {
				mViewRecordLock.writeLock().unlock();
			}

			if (targetRecord.viewState != ViewState.VISIBLE){
				Log.w(TAG, "startSingleTaskFloatPanel when panel is not visible");
				targetRecord.panel.show(); //make visible
			}
			targetRecord.panel.dispatchOnNewIntent(intent);
		} else {
			startStandardFloatPanel(context, caller, className, intent,
					requestCode);
		}
	}
	
	public void startActivityForResult(Context context, FloatPanel caller,
			boolean moveTaskToBack, Intent activityIntent, int requestCode) {
		// Nothing starts if caller has no record or no plugin info is available. The record id
		// travels in the intent so dispatchActivityResult can find the caller's record again.
		FloatViewRecord viewRecord = findViewRecordByPanel(caller);

		if (viewRecord != null) {
			Intent i = new Intent();
			i.putExtra(ActivityResultDispather.PARAMS_RECORD_ID,
					viewRecord.recordId);
			i.putExtra(ActivityResultDispather.PARAMS_REQUEST_CODE, requestCode);
			i.putExtra(ActivityResultDispather.PARAMS_MOVE_TASK_TO_BACK, moveTaskToBack);
			i.putExtra(ActivityResultDispather.PARAMS_ACTIVITY_INTENT,
					activityIntent);

			PluginInfo pluginInfo = SupportUtil.getPluginInfo();
			if (pluginInfo != null) {
				mPluginHelper
						.startActivity(context, pluginInfo.pluginId,
								ActivityResultDispather.class.getName(),
								i);
			}
		}
	}

	/**
	 * Like startActivityForResult, but ActivityResultDispather requests the permissions; the
	 * result comes back through dispatchPermissionsResult.
	 */
	public void requestPermissions(Context context, FloatPanel caller,
			boolean moveTaskToBack, String[] permissions, int requestCode) {
		FloatViewRecord viewRecord = findViewRecordByPanel(caller);
		PluginInfo pluginInfo = SupportUtil.getPluginInfo();
		if (viewRecord != null && pluginInfo != null) {
			Intent i = new Intent();
			i.putExtra(ActivityResultDispather.PARAMS_RECORD_ID, viewRecord.recordId);
			i.putExtra(ActivityResultDispather.PARAMS_REQUEST_CODE, requestCode);
			i.putExtra(ActivityResultDispather.PARAMS_MOVE_TASK_TO_BACK, moveTaskToBack);
			// An empty activity intent is sent along with the permissions.
			i.putExtra(ActivityResultDispather.PARAMS_ACTIVITY_INTENT, new Intent());
			i.putExtra(ActivityResultDispather.PARAMS_REQUEST_PERMISSIONS, permissions);
			mPluginHelper.startActivity(context, pluginInfo.pluginId,
					ActivityResultDispather.class.getName(), i);
		}
	}

	public void startFloatPanelForResult(Context context,
			FloatPanel caller, FloatViewIntent intent, int requestCode) {
		// Without a component, with an empty class name, or with any launch mode not listed below,
		// nothing starts.
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String className = componentName.getClassName();
			if (!TextUtils.isEmpty(className)) {
				// launch modes: 1 standard, 2 single top, 3 single task
				switch (intent.getLaunchMode()) {
				case 1:
					startStandardFloatPanel(context, caller, className, intent,
							requestCode);
					break;
				case 2:
					startSingleTopFloatPanel(context, caller, className, intent,
							requestCode);
					break;
				case 3:
					startSingleTaskFloatPanel(context, caller, className,
							intent, requestCode);
					break;
				}
			}
		}
	}

	@Override
	public String toString() {
		// Built once and cached; taskId and affinity are final, so the cached text stays correct.
		if (stringName != null) {
			return stringName;
		}
		StringBuilder sb = new StringBuilder(128);
		sb.append("TaskRecord{");
		sb.append(Integer.toHexString(System.identityHashCode(this)));
		sb.append(" #");
		sb.append(taskId);
		if (affinity != null) {
			sb.append(" A ");
			sb.append(affinity);
		} else {
			sb.append(" ??");
		}
		sb.append('}');
		stringName = sb.toString();
		return stringName;
	}

}
