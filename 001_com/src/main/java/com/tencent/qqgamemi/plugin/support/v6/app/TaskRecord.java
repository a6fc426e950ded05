/*
 * Keeps one task's stack of floating-panel records, newest at index 0, and routes panel lifecycle
 * calls, activity results and permission results to them. addPanel creates or reuses a record
 * through addOrGetRecord. showPanel, setPanelVisible and removePanel look a record up by panel
 * identity, and fall back to the panel's own dispatch method when no record exists. A
 * ReentrantReadWriteLock guards the list: lookups take the read lock, while insertion, removal and
 * clear take the write lock. Activity and permission requests leave through
 * ActivityResultDispather carrying the record id, and their results return through the two
 * dispatch methods, which find the record by that id.
 */
package com.tencent.qqgamemi.plugin.support.v6.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.component.plugin.PluginHelper;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.qqgamemi.plugin.support.v6.util.PluginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 任务记录
 */
class TaskRecord {

    final int taskId;

    final String affinity;

    /** 关联的窗口记录 */
    List<FloatViewRecord> records;

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * addAndGet(1) makes the first id 1, so every id passes the recordId >= 0 check in
     * findRecordById.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);

    private PluginHelper pluginHelper;

    TaskRecord(int taskId, String affinity, PluginHelper ph) {
        this.taskId = taskId;
        this.affinity = affinity;
        this.pluginHelper = ph;
        this.records = new ArrayList<FloatViewRecord>();
    }

    public void showAll() {
        try{
            lock.readLock().lock();
            for (FloatViewRecord r : records) {
                // Resumes a record only if it has a panel, is not keepAlive, was not hidden
                // manually and was VISIBLE before; all others keep their state.
                if (r != null && r.panel != null && !r.keepAlive 
                    && r.state != FloatViewRecord.ViewState.HIDE_MANUAL
                    && r.previousState == FloatViewRecord.ViewState.VISIBLE) {
                    r.resume();
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void hideAll() {
        try {
            lock.readLock().lock();
            for (FloatViewRecord r : records) {
                // Only takes focus away from the panel, and the read lock is enough because the
                // list itself is not changed.
                if (r != null && !r.keepAlive) {
                    r.setPanelFocus(false);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 添加一个打开悬浮窗panel的请求
     * @param panel
     */
    public void addPanel(FloatPanel panel) {
        // With no caller and requestCode -1, addOrGetRecord skips the caller lookup, and isStart
        // makes it call release() on the record.
        addOrGetRecord(panel, null, -1, true);
    }

    /** 显示一个悬浮窗 */
    public void showPanel(FloatPanel panel) {
        FloatViewRecord r = findRecord(panel);
        if (r != null) {
            r.show();
        } else {
            // With no record for the panel, the start is dispatched straight to the panel.
            panel.dispatchStart();
        }
    }

    /**
     * 悬浮窗休眠
     * @param panel
     * @param hide true-  休眠 ; false-  显示
     */
    public void setPanelVisible(FloatPanel panel, boolean hide) {
        FloatViewRecord r = findRecord(panel);
        if (r != null) {
            r.hide(hide);
        } else {
            // With no record, the panel is stopped directly whatever hide says.
            panel.dispatchStop();
        }
    }

    /**
     * 回调页面返回的数据
     * @param recordId
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dispatchActivityResult(int recordId, int requestCode, 
                                        int resultCode, Intent data) {
        // A negative id finds no record, so the result is dropped; it is also dropped when the
        // panel is null or destroyed.
        FloatViewRecord record = findRecordById(recordId);
        if (record != null) {
            FloatPanel panel = record.panel;
            // 回调子页面的返回值
            if (panel != null && !panel.isDestroyed()) {
                panel.onSubActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 回调权限的返回值
     * @param recordId
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void dispatchRequestPermissionsResult(int recordId,int requestCode,String permissions[],int grantResults[]){
        FloatViewRecord record = findRecordById(recordId);
        if (record != null) {
            FloatPanel panel = record.panel;
            // 回调子页面的返回值
            if (panel != null && !panel.isDestroyed()) {
                panel.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }

    /**
     * 是否是堆栈顶部的悬浮窗
     * @param panel
     * @return
     */
    public boolean isTopPanel(FloatPanel panel) {
        // The top is the newest record not hidden manually, so a panel hidden manually at index 0
        // is never reported as top.
        FloatViewRecord tr = getTopRecord();
        if (tr != null && tr.panel == panel) {
            return true;
        }
        return false;
    }

    private FloatViewRecord findRecord(FloatPanel panel) {
        if (panel != null) {
            try {
                lock.readLock().lock();
                for (FloatViewRecord r : records) {
                    // Matches by reference, not by equals.
                    if (r.panel == panel) {
                        return r;
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
        }
        return null;
    }

    private FloatViewRecord findRecordById(int recordId) {
        if (recordId >= 0) {
            try {
                lock.readLock().lock();
                for (FloatViewRecord r : records) {
                    if (r.recordId == recordId) {
                        return r;
                    }
                }
            } finally {
                lock.readLock().unlock();
            }
        }
        return null;
    }

    private FloatViewRecord addOrGetRecord(FloatPanel panel, FloatPanel caller, int requestCode, boolean isStart) {
        FloatViewRecord client = null;
        // A requestCode of -1 means the panel was not opened for a result, so no caller record is
        // looked up.
        if (requestCode != -1) {
            client = findRecord(caller);
        }
        FloatViewRecord r = findRecord(panel);
        if (r == null) { // create new one
            try {
                // findRecord has already released its read lock, because ReentrantReadWriteLock
                // cannot upgrade a read lock that is held. The search is repeated under the write
                // lock because another thread may have added the panel in between; the write-lock
                // holder may still take the read lock that findRecord uses.
                lock.writeLock().lock();
                r = findRecord(panel);
                if (r == null) {
                    FloatViewRecord created = new FloatViewRecord(idCounter.addAndGet(1), panel, client, requestCode, this);
                    // Inserting at index 0 puts the new record on top of the stack.
                    records.add(0, created);
                    Log.i("FloatViewStack", "add a panel to task.");
                    if (isStart) {
                        created.release(); // panel wait to start
                    }
                }
            } finally {
                lock.writeLock().unlock();
            }
        } else { // exist one
            if (isStart) {
                r.release(); // panel is re-create by plugin
            }
            // A parent is set only once; a later caller does not replace it.
            if (client != null && r.getParent() == null) {
                r.setParent(client);
            }
            // order keeps the first requestCode seen; for example, an existing record with order
            // -1 reached with requestCode 7 gets order 7, and a later requestCode 9 leaves it at
            // 7.
            if (r.order == -1) {
                r.order = requestCode;
            }
        }
        return r;
    }

    public void removePanel(FloatPanel panel, int resultCode, Intent data) {
        FloatViewRecord r = findRecord(panel);
        if (r != null) {
            FloatViewRecord tr = null;
            try {
                lock.writeLock().lock();
                // The top is read before the removal, so the code can tell afterwards whether the
                // removed record was on top.
                tr = getTopRecord();
                if (r != null) {
                    records.remove(r);
                    Log.i("FloatViewStack", "remove a panel from task.");
                }
                r.finish();
                // When the top record leaves, the record now at index 0 is resumed if it was
                // hidden manually.
                if (tr == r) restoreTopIfHidden();
                FloatViewRecord parent = r.getParent();
                
                // Integer.MIN_VALUE marks that there is no result; otherwise the parent's live
                // panel receives the child's order as its request code.
                if (parent != null && resultCode != Integer.MIN_VALUE 
                        && parent.panel != null && !parent.panel.isDestroyed()) {
                    parent.panel.dispatchActivityResult(r.order, resultCode, data);
                }
            } finally {
                lock.writeLock().unlock();
            }
        } else {
            // With no record, the panel is destroyed directly.
            panel.dispatchDestroy();
        }
    }

    private FloatViewRecord getTopRecord() {
        try {
            lock.readLock().lock();
            return findTopRecord();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Takes no lock itself; getTopRecord takes the read lock around it, and removePanel reaches it
     * while holding the write lock.
     */
    private FloatViewRecord findTopRecord() {
        if (records.size() > 0) {
            FloatViewRecord tr = null;
            for (int i = 0; i < records.size(); i++) {
                tr = records.get(i);
                if (tr != null && tr.state != FloatViewRecord.ViewState.HIDE_MANUAL) {
                    return tr;
                }
            }
        }
        return null;
    }

    private void restoreTopIfHidden() {
        // Looks only at index 0, not at the first visible record as findTopRecord does.
        FloatViewRecord tr = records.isEmpty() ? null : records.get(0);
        if (tr != null && tr.state == FloatViewRecord.ViewState.HIDE_MANUAL) {
            tr.resume();
        }
    }

    public void clear() {
        try {
            lock.writeLock().lock();
            Log.i("FloatViewStack", "remove all panel from task(size:" + records.size() + ").");
            // Pauses from a snapshot, so changes made to records during pause cannot disturb the
            // loop; the list is then emptied.
            ArrayList<FloatViewRecord> list = new ArrayList<FloatViewRecord>(records);
            for (FloatViewRecord r : list) {
                if (r != null) {
                    r.pause();
                }
            }
            records.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void startActivityForRecord(Context context, FloatPanel panel, boolean moveTaskToBack, Intent intent,int requestCode) {
        FloatViewRecord r = findRecord(panel);
        if (r != null) {
            Intent startIntent = new Intent();
            // The record id travels with the request so that dispatchActivityResult can later find
            // this record; nothing is started if the panel has no record or if no plugin info is
            // available.
            startIntent.putExtra(ActivityResultDispather.PARAMS_RECORD_ID, r.recordId);
            startIntent.putExtra(ActivityResultDispather.PARAMS_REQUEST_CODE, requestCode);
            startIntent.putExtra(ActivityResultDispather.PARAMS_MOVE_TASK_TO_BACK, moveTaskToBack);
            startIntent.putExtra(ActivityResultDispather.PARAMS_ACTIVITY_INTENT, intent);
            PluginInfo pInfo = PluginContext.getPluginInfo();
            if (pInfo != null) {
                pluginHelper.startActivity(context, pInfo.pluginId, ActivityResultDispather.class.getName(), startIntent);
            }
        }
    }

    public void requestPermissionsForRecord(Context context, FloatPanel panel, boolean moveTaskToBack, String permissions[],int requestCode){
        FloatViewRecord r = findRecord(panel);
        if (r != null) {
            Intent startIntent = new Intent();
            startIntent.putExtra(ActivityResultDispather.PARAMS_RECORD_ID, r.recordId);
            startIntent.putExtra(ActivityResultDispather.PARAMS_REQUEST_CODE, requestCode);
            startIntent.putExtra(ActivityResultDispather.PARAMS_MOVE_TASK_TO_BACK, moveTaskToBack);
            // An empty Intent fills the activity-intent extra, and the permissions go in their own
            // extra.
            startIntent.putExtra(ActivityResultDispather.PARAMS_ACTIVITY_INTENT,new Intent());
            startIntent.putExtra(ActivityResultDispather.PARAMS_REQUEST_PERMISSIONS,permissions);
            PluginInfo pInfo = PluginContext.getPluginInfo();
            if (pInfo != null) {
                pluginHelper.startActivity(context, pInfo.pluginId, ActivityResultDispather.class.getName(), startIntent);
            }
        }
    }

    /**
     * Caches the text built by toString; for example, taskId 3 with a null affinity gives
     * "TaskRecord{<hash> #3 ??}".
     */
    String description;
    @Override
    public String toString() {
        if (description != null) {
            return description;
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
        description = sb.toString();
        return description;
    }
}
