package com.sankuai.xm.imui.localconfig;

/**
 * Which of the host's second pages (ISecondPage) the UI kit opens. This build turns none of them
 * off: a page opens wherever the host gives the service.
 */
public class SecondPageConfig {
    private static final SecondPageConfig INSTANCE = new SecondPageConfig();

    public static SecondPageConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAtPageEnabled() {
        return true;
    }

    public boolean isWebViewPageEnabled() {
        return true;
    }

    public boolean isSecondPageEnabled() {
        return true;
    }
}
