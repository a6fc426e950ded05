// Stand-in for the QT network library's log switches (com.tencent.qt.base.net.PLog).
package com.tencent.qt.base.net;

public class PLog {
    public enum TraceMode { offline, online }

    public enum StoreMode { fixed, rolling }
}
