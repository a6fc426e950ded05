/*
 * Ties per-account preference files to the signed-in account and renames them on login and logout.
 * start subscribes to authorization events and reads the stored account from an internal
 * preferences file. A success event switches every BoundPreference to "<name>_<account>", and a
 * cleared event switches them to "<name>_guest". On the first association after being
 * unassociated, names listed as unassociated are migrated by copying their files into the
 * account-named files, and the list is emptied. The account is saved after each change so it
 * survives a restart.
 */
package com.tencent.qqgamemi.pbware.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.component.utils.logging.Logger;
import com.tencent.qqgamemi.pbware.connection.ConnectionMonitor;
import com.tencent.qqgamemi.pbware.core.MGCContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 帐号偏好设置配置管理
 */
public class PreferenceManager
{
    /**
     * Set to match whether associatedAccount is non-null after loading, switching and unbinding.
     */
    private boolean associated;
    private String associatedAccount;

    private Context context;
    private SharedPreferences preferences;
    private boolean unassociatedLoaded;

    /**
     * Filled once, lazily, by loadUnassociatedConfigs; unassociatedLoaded guards against
     * reloading.
     */
    private Set<String> unassociatedConfigs = new HashSet<>();
    /**
     * Keyed by base config name. Each value tracks the file name currently in use for that config.
     */
    private Map<String, BoundPreference> boundConfigs = new HashMap<>();

    public PreferenceManager(Context context)
    {
        this.context = context;
    }

    /**
     * 启动偏好设置模块
     */
    public void start()
    {
        // Each call creates and starts another connection monitor, so this is meant to run once.
        registerConnectionListener();
        loadAssociation();
    }

    private void loadAssociation()
    {
        // get account
        associatedAccount = getPreferences().getString("associated_account", null);
        associated = !(associatedAccount == null);
        Logger.i("PreferenceMgr", "loadAssociation: account=" + associatedAccount);
    }

    private void saveAssociation()
    {
        // inner preference
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // save account
        editor.putString("associated_account", associatedAccount).commit();
        Logger.i("PreferenceMgr", "saveAssocation: account=" + associatedAccount);
    }

    private void registerConnectionListener()
    {
        // listen for user login and logout event
        MGCContext.getConnectionManager().createConnectionMonitor().startMonitor(new ConnectionMonitor.OnConnectionMonitorListener()
        {
            @Override
            public void onAuthorizeEvent(int eventType, int errorCode, String errorMsg)
            {
                if (eventType == AUTH_EVENT_SUCCESS)
                {
                    // For a success event, the errorMsg argument is used as the account name.
                    switchAccount(errorMsg);
                }
                else if (eventType == AUTH_EVENT_CLEARED)
                {
                    unbindAccount();
                }
            }

            @Override
            public void onConnectionEvent(int event, int errorCode, String desc)
            {

            }
        });
    }

    private void unbindAccount()
    {
        if (!isAssociated())
        {
            // ignore null --> null switch
            Logger.w("PreferenceMgr", "ignore null --> null switch");
        }
        else
        {
            Logger.i("PreferenceMgr", "unbind preference from: " + associatedAccount);

            // switch all bound configs to guest
            applyAssociationToConfigs(null);

            // update flags and save
            associated = false;
            associatedAccount = null;
            saveAssociation();
        }
    }

    private void switchAccount(String account)
    {
        if (this.associatedAccount != null && this.associatedAccount.equals(account))
        {
            // ignore same operation
            Logger.w("PreferenceMgr", "ignore same account switch");
        }
        else
        {
            Logger.i("PreferenceMgr", "switch preference: " + this.associatedAccount + " --> " + account);

            // switch all bound configs to the account
            applyAssociationToConfigs(account);

            // migrate non-bound config for all bound
            if (!isAssociated())
            {
                Logger.i("PreferenceMgr", "migrate configs to associated account: " + account);
                migrateUnassociatedConfigs(account);
            }

            // update flags and save
            associated = true;
            this.associatedAccount = account;
            saveAssociation();
        }
    }

    private void migrateUnassociatedConfigs(String account)
    {
        // read all unassociated configs to memory, use lazy-load manner
        loadUnassociatedConfigs();
        if (unassociatedConfigs.isEmpty())
        {
            Logger.i("PreferenceMgr", "null unassociated configs, end job easily!");
        }
        else
        {
            // get config objects as BoundPreference
            for (String configName : unassociatedConfigs)
            {
                // get registered action
                BoundPreference action;
                if (boundConfigs.containsKey(configName))
                {
                    action = boundConfigs.get(configName);
                }
                else
                {
                    // not in bound/unassociated list, so we create a BA and register it.
                   action = new BoundPreference(context, configName);
                   boundConfigs.put(configName, action);
                }

                // migrate config from none to associated account.
                String dstName = buildConfigName(account, configName);
                if (!dstName.equals(action.getConfigName()))
                {
                    action.migrateConfig(dstName);
                }
            }

            // remove and save empty management configuration file
            unassociatedConfigs.clear();
            saveUnassociatedConfigs();
        }
    }

    private void applyAssociationToConfigs(String account)
    {
        // loop bound actions
        for (Map.Entry<String, BoundPreference> entry : boundConfigs.entrySet())
        {
            String configName = entry.getKey();
            BoundPreference action = entry.getValue();

            // create bound configuration
            String boundConfig = buildConfigName(account, configName);
            // Only configs whose current name differs are switched, so a repeated event for the
            // same account flushes nothing again.
            if (!action.getConfigName().equals(boundConfig))
            {
                //apply it
                action.switchConfig(boundConfig);
            }
        }
    }

    /**
     * build bound configuration name: configName + '_' + account
     */
    private String buildConfigName(String account, String configName)
    {
        // Null or empty maps to guest: ("settings", null) gives "settings_guest", and ("settings",
        // "u1") gives "settings_u1".
        if (!TextUtils.isEmpty(account))
        {
            // bound name for account
            return configName + '_' + account;
        }
        else
        {
            // guest user
            return configName + '_' + "guest";
        }
    }

    private SharedPreferences getPreferences()
    {
        if (preferences == null)
        {
            preferences = context.getSharedPreferences("cf_configuration_inner_preference", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    private boolean isAssociated()
    {
        return associated;
    }

    private void loadUnassociatedConfigs()
    {
        // The flag is set before parsing, so even an empty or missing stored string is read only
        // once per manager.
        if (unassociatedLoaded) return;

        // mark as loaded
        unassociatedLoaded = true;

        // get unassociated config names from inner preference
        String concatConfig = getPreferences().getString("unassociated_config_names", null);
        if (TextUtils.isEmpty(concatConfig))
        {
            // no unassociated configs
            Logger.i("PreferenceMgr", "There is no config that not assoicated, null input");
        }
        else
        {
            // get each config name from concat buffer
            String[] confArray = concatConfig.split("/");
            if (confArray.length == 0)
            {
                // no unassociated configs
                Logger.i("PreferenceMgr", "There is no config that not assoicated, null array");
            } else
            {
                // put in cache
                for (String conf : confArray)
                {
                    if (!TextUtils.isEmpty(conf))
                    {
                        unassociatedConfigs.add(conf);
                    }
                }

            }
        }
    }

    private void saveUnassociatedConfigs()
    {
        // get inner preference
        SharedPreferences preferences = getPreferences();

        // concat config names
        StringBuilder builder = new StringBuilder();
        // Loads the stored names first, so rewriting cannot drop entries that were never read.
        // Each name gets a trailing '/', so {a, b} is saved as "a/b/" in HashSet order, and an
        // empty set is saved as "".
        loadUnassociatedConfigs();

        Iterator<String> iterator = unassociatedConfigs.iterator();
        while (iterator.hasNext())
        {
            String config = iterator.next();
            String elemConfig = config + '/';
            builder.append(elemConfig);
        }

        String concatConfig = builder.toString();

        // save raw string to inner preference file
        preferences.edit().putString("unassociated_config_names", concatConfig).commit();
    }


}
