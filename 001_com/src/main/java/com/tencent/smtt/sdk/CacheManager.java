/*
 * Answers cache queries through the loaded core's proxy when one is available, and otherwise
 * through the platform's android.webkit.CacheManager by reflection. Each method asks
 * CoreHolder.get(false) for the core and falls back to reflection when it is null or reports
 * itself unavailable.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.a.Reflection;

import java.io.File;
import java.util.Map;

public final class CacheManager
{
  @Deprecated
  public static boolean cacheDisabled()
  {
    boolean bool = true;
    CoreHolder localCoreHolder = CoreHolder.get(false);
    if ((localCoreHolder == null) || (!localCoreHolder.isAvailable()))
    {
      Object localObject = Reflection.invokeStatic("android.webkit.CacheManager", "cacheDisabled");
      // A null reflective result is reported as false, meaning the cache counts as enabled.
      if (localObject == null)
        bool = false;
      else
        bool = ((Boolean)localObject).booleanValue();
    }
    else
    {
      bool = ((Boolean)localCoreHolder.getProxy().cacheDisabled()).booleanValue();
    }
    return bool;
  }

  public static Object getCacheFile(String url, Map headers)
  {
    CoreHolder localCoreHolder = CoreHolder.get(false);
    Object localObject = null;
    if ((localCoreHolder == null) || (!localCoreHolder.isAvailable()))
    {
      localObject = null;
      try
      {
        // Any reflective failure is swallowed, so the fallback then returns null.
        localObject = Reflection.invoke(Class.forName("android.webkit.CacheManager"), "getCacheFile", new Class[] { String.class, Map.class }, new Object[] { url, headers });
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      localObject = localCoreHolder.getProxy().getCacheFile(url, headers);
    }
    return localObject;
  }

  @Deprecated
  public static File getCacheFileBaseDir()
  {
    CoreHolder localCoreHolder = CoreHolder.get(false);
    // The fallback result is cast straight to File, so a null result from the reflective call is
    // returned as null.
    if ((localCoreHolder == null) || (!localCoreHolder.isAvailable()))
      return (File)Reflection.invokeStatic("android.webkit.CacheManager", "getCacheFileBaseDir");
    else
      return (File)localCoreHolder.getProxy().getCachFileBaseDir();
  }
}
