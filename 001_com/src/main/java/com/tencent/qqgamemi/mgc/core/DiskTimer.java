/*
 * Stores a timestamp and a period for each item in one named preference and tells whether the item
 * has lapsed. load must run before any other method, because each one reads or writes mPreference.
 * updateItem writes the current time and the period under itemName plus "_time" and "_period", and
 * isExpire and isFirstExpire read those keys back.
 */
package com.tencent.qqgamemi.mgc.core;

import com.tencent.qqgamemi.mgc.configuration.BoundPreference;
import com.tencent.qqgamemi.srp.util.TimeUtils;

public class DiskTimer {
	private String timerName;
	private BoundPreference mPreference;
	public static final String TIME_SUFFIX = "_time";
	public static final String PRRIOD_SUFFIX = "_period";
	public static final int PERIOD_PERMANENT = 0;
	/**
	 * 加载此Timer
	 */
	public void load()
	{
		mPreference = MGCContext.getPreferenceManager().getPreference(timerName);
	}
	public DiskTimer(String timerName) {
		super();
		this.timerName = timerName;
	}

	public boolean isExpire(String itemName)
	{
		return isExpire(itemName,false);
	}
	public boolean isExpire(String itemName,boolean nature)
	{
		long now = System.currentTimeMillis();
		long then = mPreference.getLong(itemName+TIME_SUFFIX, 0);
		long period = mPreference.getLong(itemName+PRRIOD_SUFFIX, 0);
		boolean expired = false;
		// A period of 0 never lapses, so the item counts as expired only while no time was ever
		// stored for it.
		if(period == PERIOD_PERMANENT)
		{
			expired = (then == 0);	
		}
		else {
			if(nature)
			{
				// When nature is true, whole day counts from TimeUtils.toDay are compared instead
				// of milliseconds.
				long nature_period = TimeUtils.toDay(period);
				long nature_then = TimeUtils.toDay(then);
				long nature_now = TimeUtils.toDay(now);
				expired = (nature_now - nature_then) >= nature_period;
			}
			else
			{
				// The comparison is strict, so with then=1000 and period=500 the item is still
				// valid at 1500 and expired from 1501.
				expired = (now - then) > period;
			}
		}
		return expired;
	}
	
	
	public boolean isFirstExpire(String itemName)
	{
		long then = mPreference.getLong(itemName+TIME_SUFFIX, 0);
		boolean expired = (then == 0);	
		return expired;
	}
	
	public void updateItem(String itemName,long expire)
	{
		// A period of 0 is allowed and marks the item as permanent.
		if(expire <0)
			throw new RuntimeException("period can't less than 0");
		long now = System.currentTimeMillis();
		mPreference.edit().putLong(itemName+TIME_SUFFIX, now)
					  .putLong(itemName+PRRIOD_SUFFIX, expire)
					  .apply();
	}
	
	private void notifyExpire(String itemName)
	{
		
	}

}
