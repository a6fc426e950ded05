/*
 * Holds a host and port pair. parse turns "host:port" text into an instance, and getAddress
 * formats an instance back into that form. equals and hashCode both use host and port, so equal
 * addresses collide correctly as map keys or set entries. fillArrays copies a list into parallel
 * host and port arrays.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.text.TextUtils;

import java.util.List;

public class ServerAddress
{
    public String host;
    public int port;

    public ServerAddress()
    {

    }

    public ServerAddress(String ip, int port)
    {
        this.host = ip;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public String toString()
    {
        return ServerAddress.class.getSimpleName() + "[IP=" + host + ", port=" + port + "]";
    }

    public String getAddress()
    {
        return TextUtils.isEmpty(host) ? "" : host + ":" + port;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (o instanceof ServerAddress)
        {
            ServerAddress other = (ServerAddress) o;
            return other.host.equals(host) && other.port == port ? true : false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Summing the two hash codes keeps equal addresses at equal hashes, because equals
        // compares the same two fields.
        int ret = 0;
        ret += host.hashCode();
        ret += Integer.valueOf(port).hashCode();
        return ret;
    }

    public static void fillArrays(List<ServerAddress> hostList, String[] ips, int[] ports)
    {
        // Both arrays need at least hostList.size() slots, and slot i of each receives list
        // element i.
        for (int i = 0; i < hostList.size(); i++)
        {
            ServerAddress addr = hostList.get(i);
            ips[i] = addr.host;
            ports[i] = addr.port;
        }
    }

    // parses "host:port"; returns null on malformed input
    public static ServerAddress parse(String address)
    {
        if (TextUtils.isEmpty(address))
        {
            return null;
        }
        // Any text without exactly one separating colon is rejected. For example, "a:1:2" splits
        // into three parts and returns null.
        String[] parts = address.split(":");
        if (parts.length != 2)
        {
            return null;
        }
        String ip = parts[0];
        if (TextUtils.isEmpty(ip))
        {
            return null;
        }
        int port;
        try
        {
            // Any int is accepted, including negatives such as "h:-5". Non-numeric text such as
            // "h:x" returns null.
            port = Integer.parseInt(parts[1]);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        ServerAddress ret = new ServerAddress();
        ret.host = ip;
        ret.port = port;
        return ret;
    }

}
