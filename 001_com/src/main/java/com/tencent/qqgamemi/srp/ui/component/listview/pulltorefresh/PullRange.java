/*
 * Mutable pair of int bounds; nothing here enforces min ≤ max.
 */
package com.tencent.qqgamemi.srp.ui.component.listview.pulltorefresh;

public class PullRange {

    public int min;
    public int max;

}
