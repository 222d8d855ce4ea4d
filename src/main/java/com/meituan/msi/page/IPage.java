package com.meituan.msi.page;

import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @classDesc : Page模型，操作page的View、键盘及ViewGroup
 */
public interface IPage {

    int VIEW_TYPE_NATIVE = 1;
    int VIEW_TYPE_WEB = 2;

    /**
     * Marks the view type parameters. Source retention means it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VIEW_TYPE {
    }

    View loadView(@VIEW_TYPE int type, String viewId, IViewListener listener);

    View createView(@VIEW_TYPE int type, ViewParam param);

    void insertView(@VIEW_TYPE int type, View view, ViewParam param);

    /**
     * update view
     *
     * @param type   native or web view
     * @param view   view to update
     * @param params update params
     */
    void updateView(@VIEW_TYPE int type, View view, ViewParam params);

    String getPageName();

    /**
     * The url the page was opened with.
     */
    String getUrl();

    IKeyBoard getKeyBoard();

    IViewGroup getViewGroup();

    /**
     * Shared by createView, insertView and updateView. keepAlive defaults to false.
     */
    class ViewParam {
        public ViewGroup.LayoutParams layoutParams;
        public boolean keepAlive;
    }
}
