package com.tencent.log;

/**
 * The game side's log front end: the same levels and switches as the plug-in's LogUtil.
 */
public class LogUtil extends com.tencent.component.utils.log.LogUtil {
}
