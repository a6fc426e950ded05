/*
 * Wraps one SharedPreferences file whose name can change at runtime. It listens to whichever file
 * is current and passes each change on to its Listener objects. migrateConfig copies the current
 * file's contents into another file and moves the listener there. switchConfig first flushes its
 * ConfigEditor list, then points at the new file without copying and notifies listeners.
 * ConfigEditor buffers writes in a map and writes them to the owner's current file only at commit
 * or apply time, so edits land in whichever file is active at that moment.
 */
package com.tencent.qqgamemi.pbware.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.tencent.component.utils.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BoundPreference
{
    /**
     * switchConfig applies every editor here before changing files.
     */
    private List<ConfigEditor> editors = new ArrayList<>();
    private List<Listener> listeners = new ArrayList<>();

    private SharedPreferences preferences;
    private SharedPreferences.Editor pendingEditor;
    /**
     * SharedPreferences keeps change listeners weakly, so holding this one in a field keeps it
     * alive for as long as this object lives.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // catch new changed value
            notifyValueChanged(key);
        }
    };

    private Context context;
    private String configName;

    /**
     * Opens the file named configName and starts relaying its changes at once.
     */
    BoundPreference(Context context, String configName)
    {
        this.context = context;
        this.configName = configName;

        // read raw shared preference config
        preferences = this.context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        registerListener();
    }

    /**
     * Unlike switchConfig, this leaves configName unchanged, so getConfigName still reports the
     * old name after a migration.
     */
    void migrateConfig(String newConfigName)
    {
        // A null or identical name skips the copy entirely.
        if (newConfigName != null && !configName.equals(newConfigName))
        {
            Logger.i("BoundPreference", "start migrate config: " + this.configName + "-->" + newConfigName);
            // getAll yields only String, Integer, Long, Float, Boolean and Set values, all of
            // which writeValue accepts.
            Map<String, Object> oldValues = (Map<String, Object>) preferences.getAll();
            if (oldValues != null)
            {
                // old ==> dst (both not null)
                SharedPreferences dstPreferences = context.getSharedPreferences(newConfigName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = dstPreferences.edit();

                // write all old values into dst's preference file
                writeAll(oldValues, editor);
                editor.apply();

                // switch to dst preference
                unregisterListener();
                preferences = dstPreferences;
                registerListener();
                pendingEditor = editor;
            }
        }
        else
        {
            Logger.i("BoundPreference", "do not need migrate, newConfigName=" + newConfigName);
        }
    }

    void switchConfig(String newConfigName)
    {
        Logger.i("BoundPreference", "start switch config: " + this.configName + "-->" + newConfigName);
        // The name changes first, but ConfigEditor writes through owner.preferences, which still
        // points at the old file at this point. The buffered values are therefore flushed into the
        // old config, not the new one.
        this.configName = newConfigName;

        // apply all editors
        for (ConfigEditor editor : editors)
        {
            editor.apply();
        }

        SharedPreferences dstPreferences = context.getSharedPreferences(newConfigName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dstPreferences.edit();

        // switch to dst preference
        unregisterListener();
        preferences = dstPreferences;
        registerListener();
        pendingEditor = editor;

        // Listeners are told after the swap, so any reads they make hit the new file.
        notifySwitched();
    }

    private void writeAll(Map<String, Object> values, SharedPreferences.Editor pendingEditor)
    {
        Set<Map.Entry<String, Object>> entries = values.entrySet();
        for (Map.Entry<String, Object> entry : entries)
        {
            String key = entry.getKey();
            Object value = entry.getValue();
            writeValue(key, value, pendingEditor);
        }
    }

    /**
     * A null value is skipped, so a null put leaves the stored key untouched. Any type outside the
     * listed ones, such as a Double, throws a RuntimeException and aborts the rest of writeAll.
     */
    private void writeValue(String key, Object value, SharedPreferences.Editor editor)
    {
        if (value == null)
        {
            Logger.i("BoundPreference", "ignore null value for key: " + key);
            return;
        }

        if (value instanceof String)
        {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer)
        {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Long)
        {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Float)
        {
            editor.putFloat(key, (Float) value);
        }
        else if (value instanceof Boolean)
        {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Set)
        {
            editor.putStringSet(key, (Set<String>) value);
        }
        else if (value instanceof SharedPreferences.Editor)
        {
            // an editor value marks the key as removed
            editor.remove(key);
        }
        else
        {
            throw new RuntimeException("writeConfig: unsupport this type " + value);
        }
    }

    public String getConfigName()
    {
        return configName;
    }

    private void registerListener()
    {
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void unregisterListener()
    {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void notifyValueChanged(String key)
    {
        for (Listener listener : listeners)
        {
            listener.onValueChanged(this, key);
        }
    }

    private void notifySwitched()
    {
        for (Listener listener : listeners)
        {
            listener.onConfigSwitched(this);
        }
    }

    public interface Listener
    {
        void onValueChanged(BoundPreference action, String key);
        void onConfigSwitched(BoundPreference action);
    }


    public class ConfigEditor implements SharedPreferences.Editor
    {
        /**
         * Each key keeps only its latest value, so a later put or remove of the same key in one
         * batch replaces an earlier one.
         */
        private Map<String, Object> pendingValues = new HashMap<>();
        BoundPreference owner = BoundPreference.this;
        private boolean clearRequested;

        @Override
        public SharedPreferences.Editor putString(String key, String value)
        {
            pendingValues.put(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values)
        {
            pendingValues.put(key, values);
            return this;
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value)
        {
            pendingValues.put(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value)
        {
            pendingValues.put(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value)
        {
            pendingValues.put(key, value);
            return this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value)
        {
            pendingValues.put(key, value);
            return this;
        }

        /**
         * Storing the editor itself as the value is how writeValue later recognises a removal,
         * since no put method can store an Editor.
         */
        @Override
        public SharedPreferences.Editor remove(String key)
        {
            // special treatment
            pendingValues.put(key, this);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear()
        {
            // Only a flag is set; the clear happens at commit or apply.
            clearRequested = true;
            return this;
        }

        @Override
        public boolean commit()
        {
            boolean success = false;

            // When clear is requested, buffered puts are neither written nor discarded. They stay
            // in the map and go out with the next commit or apply.
            if (clearRequested)
            {
                Logger.i("BoundPreference", "ConfigEditor-commit: clear flag is set, all entry will remove");
                // use editor object belong to config preference
                clearRequested = false;
                success = owner.preferences.edit().clear().commit();
            }
            else
            {
                SharedPreferences.Editor editor = owner.preferences.edit();

                // prepare commit values.
                owner.writeAll(pendingValues, editor);
                // The buffer is emptied before the commit result is known, so values from a failed
                // commit are not retried.
                pendingValues.clear();

                // commit from config preference.
                success = editor.commit();
            }

            return success;
        }

        @Override
        public void apply()
        {
            if (clearRequested)
            {
                Logger.i("BoundPreference", "ConfigEditor-apply: clear flag is set, all entry will remove");
                // use editor object belong to config preference
                owner.preferences.edit().clear().apply();
                clearRequested = false;
            }
            else
            {
                SharedPreferences.Editor editor = owner.preferences.edit();

                // prepare commit values.
                owner.writeAll(pendingValues, editor);
                pendingValues.clear();
                editor.apply();
            }
        }
    }
}
