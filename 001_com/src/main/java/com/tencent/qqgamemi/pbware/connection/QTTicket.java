/*
 * Holds a login ticket whose package-private fields are filled by code in the same package and
 * read through getters. toString shows only the access token's hash and leaves out the token and
 * key bytes. isComplete reports whether the required fields are present.
 */
package com.tencent.qqgamemi.pbware.connection;

import android.text.TextUtils;

public class QTTicket {
    String uuid;
    String qtOpenid;
    String qtAccessToken;
    byte[] qtToken;
    long qtTokenExpireSec;
    byte[] qtKey;

    public String getUuid() {
        return uuid;
    }

    public String getQtOpenid() {
        return qtOpenid;
    }

    public byte[] getQtToken() {
        return qtToken;
    }

    public String getQtAccessToken() {
        return qtAccessToken;
    }

    public long getQtTokenExpireSec() {
        return qtTokenExpireSec;
    }

    public byte[] getQtKey() {
        return qtKey;
    }

    @Override
    public String toString() {
        return "QTTicket{" +
                "uuid=" + uuid +
                ", qtOpenid=" + qtOpenid +
                ", qtAccessToken.hash=" + (qtAccessToken == null ? null : qtAccessToken.hashCode()) +
                ", qtTokenExpireSec=" + qtTokenExpireSec +
                '}';
    }

    /**
     * Strings must be non-null and non-empty, and byte arrays only non-null, so an empty array
     * passes. The expiry time is not checked.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(qtOpenid)
                && qtToken != null && !TextUtils.isEmpty(qtAccessToken)
                && qtKey != null;
    }
}
