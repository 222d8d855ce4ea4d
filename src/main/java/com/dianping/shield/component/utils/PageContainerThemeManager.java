package com.dianping.shield.component.utils;

/**
 * The process's one page-container theme: the package of layouts and texts that the page
 * containers' load/error/empty views are built from.
 */
public class PageContainerThemeManager {

    public static final Companion Companion = new Companion();

    private static final PageContainerThemeManager INSTANCE = new PageContainerThemeManager();

    private final PageContainerThemePackage themePackage = new PageContainerThemePackage();

    public PageContainerThemePackage getThemePackage() {
        return themePackage;
    }

    public static final class Companion {

        public PageContainerThemeManager getInstance() {
            return INSTANCE;
        }
    }
}
