package com.tencent.component.utils;

/**
 * {@link NetworkUtil} under the name some callers use.
 */
public class NetworkStateUtil extends NetworkUtil {
}
