/*
 * Records per-item expiry in a named preference. updateItem stores the current time under itemName
 * plus "_time" and the period under itemName plus "_period", and isExpire compares them with the
 * clock. load must run before any other method, because mPreference is null until then.
 */
package com.tencent.qqgamemi.pbware.core;

import com.tencent.qqgamemi.pbware.configuration.BoundPreference;
import com.tencent.qqgamemi.srp.util.TimeUtils;

public class DiskTimer {
    public static final int PERIOD_PERMANENT = 0;

    public static final String TIME_SUFFIX = "_time";
    public static final String PRRIOD_SUFFIX = "_period";

    private String timerName;
    private BoundPreference mPreference;

    public void load() {
        mPreference = MGCContext.getPreferenceManager().getPreference(timerName);
    }

    public DiskTimer(String timerName) {
        this.timerName = timerName;
    }

    public boolean isExpire(String itemName) {
        return isExpire(itemName, false);
    }

    /**
     * A period of 0 marks a permanent item, expired only if no time was ever recorded; an item
     * never updated has both values 0 and counts as expired. With near24h, whole-day counts from
     * TimeUtils.toDay are compared using >=. Otherwise milliseconds are compared strictly: with
     * lastTime 1000 and period 500, time 1500 is not expired but 1501 is.
     */
    public boolean isExpire(String itemName, boolean near24h) {
        final long cur = System.currentTimeMillis();
        final long lastTime = mPreference.getLong(itemName + TIME_SUFFIX, 0);
        final long period = mPreference.getLong(itemName + PRRIOD_SUFFIX, 0);

        if (period == 0) {
            return lastTime == 0;
        }

        if (near24h) {
            final long periodDays = TimeUtils.toDay(period);
            final long lastDays = TimeUtils.toDay(lastTime);
            final long curDays = TimeUtils.toDay(cur);
            return (curDays - lastDays) >= periodDays;
        }

        return (cur - lastTime) > period;
    }

    /**
     * Depends only on whether a time was ever recorded, not on the period.
     */
    public boolean isFirstExpire(String itemName) {
        long lastTime = mPreference.getLong(itemName + TIME_SUFFIX, 0);
        return lastTime == 0;
    }

    public void updateItem(String itemName, long periodMillsec) {
        // Negative periods throw; 0 stores a permanent item.
        if (periodMillsec < 0) {
            throw new RuntimeException("period can't less than 0");
        }

        long curTimeMillsec = System.currentTimeMillis();
        mPreference.edit().putLong(itemName + TIME_SUFFIX, curTimeMillsec)
        .putLong(itemName + PRRIOD_SUFFIX, periodMillsec).apply();
    }

    @SuppressWarnings("unused")
    private void notifyExpire(String itemName) {
    }
}
