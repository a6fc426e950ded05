package com.tencent.qqgamemi.mgc.report;

import com.tencent.component.utils.log.LogUtil;

/**
 * Reports that a page of a module was opened (one log line per page shown).
 */
public class PageReporter {

    private final String module;
    private final String page;

    public PageReporter(String module, String page) {
        this.module = module;
        this.page = page;
        LogUtil.i("PageReporter", "page open: " + module + "/" + page);
    }
}
