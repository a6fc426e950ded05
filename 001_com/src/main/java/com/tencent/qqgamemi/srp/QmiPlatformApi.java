/*
 * Adapts a QMiApi to IPlatformApi by forwarding each lookup to it: the uid comes from its uin and
 * the package name from its current package.
 */
package com.tencent.qqgamemi.srp;

import com.tencent.qqgamemi.plugin.api.QMiApi;

/**
 * 对QMiApi的封装
 */
public class QmiPlatformApi implements IPlatformApi {

    private QMiApi qmiApi;

    /**
     * The QMiApi is stored without a null check, so a null only fails later, when a getter is
     * called.
     */
    public QmiPlatformApi(QMiApi platformApi) {
        this.qmiApi = platformApi;
    }

    @Override
    public long getUid() {
        return qmiApi.getUin();
    }

    @Override
    public String getGamePacakageName() {
        return qmiApi.getCurrentPackageName();
    }
}
