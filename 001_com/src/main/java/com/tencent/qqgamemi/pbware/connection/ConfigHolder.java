package com.tencent.qqgamemi.pbware.connection;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqgamemi.pbware.core.ContextHolder;
import com.tencent.qqgamemi.pbware.core.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The auth (ticket server) hosts, read from the "auth_hosts" service setting as
 * "ip:port[,ip:port...]". No host is built in: without the setting the list is empty and
 * authorizing fails as a network error.
 */
public class ConfigHolder {
    public static final String KEY_AUTH_HOSTS = "auth_hosts";
    private static final ConfigHolder instance = new ConfigHolder();

    public static ConfigHolder getInstance() {
        return instance;
    }

    public List<ServerHost> getServerAddresses() {
        List<ServerHost> hosts = new ArrayList<ServerHost>();
        Context context = ContextHolder.getContext();
        String value = context == null ? null : new ServiceHelper(context).getConfig(KEY_AUTH_HOSTS);
        if (TextUtils.isEmpty(value)) {
            return hosts;
        }
        for (String item : value.split(",")) {
            int colon = item.lastIndexOf(':');
            if (colon <= 0) {
                continue;
            }
            try {
                hosts.add(new ServerHost(item.substring(0, colon).trim(), Integer.parseInt(item.substring(colon + 1).trim())));
            } catch (NumberFormatException e) {
                // skip a malformed entry
            }
        }
        return hosts;
    }
}
