/*
 * Contract for strategies that check whether a package is in the foreground and when to stop
 * checking.
 */
package com.tencent.qqgamemi.appmonitor;

public interface IAppMonitor {

    public boolean isForegroundApp(String foregroundPkgName);//判断是否是前台应用

    public boolean isShouldStopMonitor();//判断应用是否已经退出
}
