/*
 * A mutable ip and port pair with value equality on both fields. It formats to and parses from
 * "ip:port" text, and it copies a list into the parallel ip and port arrays that
 * NetworkEngine.setHosts takes.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.text.TextUtils;

import java.util.List;

public class ServerHost {
    public String ip;
    public int port;

    public ServerHost()
    {
    }

    public ServerHost(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return this.ip;
    }
    public int getPort() {
        return this.port;
    }

    @Override
    public String toString()
    {
        return ServerHost.class.getSimpleName() + "[IP=" + this.ip + ", port=" + this.port + "]";
    }

    public String getAddress() {
        // Example: ip "h" and port 80 give "h:80"; a null or empty ip gives "" and the port is
        // dropped.
        return TextUtils.isEmpty(this.ip) ? "" : (this.ip + ":" + this.port);
    }

    @Override
    public boolean equals(Object o)
    {
        if ((o == null) || (!(o instanceof ServerHost))) {
            return false;
        }

        ServerHost other = (ServerHost)o;

        // The ip is compared by its string contents and the port by value, which agrees with
        // hashCode summing the two hash codes.
        return (other.ip.equals(this.ip)) && (other.port == this.port);
    }

    @Override
    public int hashCode()
    {
        int retval = 0;
        retval += this.ip.hashCode();
        retval += ((Integer)this.port).hashCode();
        return retval;
    }

    /**
     * Both arrays must be at least hosts.size() long; EngineConnection sizes them exactly.
     */
    public static void copyToArrays(List<ServerHost> hosts, String[] arrIp, int[] arrPort) {
        for (int i = 0; i < hosts.size(); i++) {
            ServerHost host = hosts.get(i);
            arrIp[i] = host.ip;
            arrPort[i] = host.port;
        }
    }

    /**
     * Parses the "ip:port" text that getAddress gives; null when it is not in that form.
     */
    public static ServerHost fromString(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        // Example: "h:80" gives h and 80; "h:" splits to one part because trailing empty strings
        // are dropped, so it returns null; "a:b:c" and a non-numeric port also give null.
        String[] parts = address.split(":");
        if (parts.length != 2 || TextUtils.isEmpty(parts[0])) {
            return null;
        }
        try {
            return new ServerHost(parts[0], Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
