/*
 * Page-scoped helpers: a screenshot, page lookup by id, the current page and the page path.
 */
package com.meituan.msi.context;

import android.graphics.Bitmap;

import com.meituan.msi.page.IPage;

/**
 * @Description Page生命周期内可使用的一些功能
 */
public interface IPageContext {
    Bitmap getScreenshot();

    IPage getPage(int id);

    IPage getCurrentPage();

    String getPagePath();
}
