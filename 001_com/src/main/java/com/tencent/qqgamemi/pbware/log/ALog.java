package com.tencent.qqgamemi.pbware.log;

import com.tencent.component.utils.log.LogUtil;

/**
 * Module logging of pbware over LogUtil; an ALogger prefixes its module to the tag.
 */
public class ALog {

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static class ALogger {
        private final String tag;

        public ALogger(String module, String tag) {
            this.tag = module + "|" + tag;
        }

        public void i(String msg) {
            LogUtil.i(tag, msg);
        }

        public void w(String msg) {
            LogUtil.w(tag, msg);
        }

        public void e(String msg) {
            LogUtil.e(tag, msg);
        }
    }
}
