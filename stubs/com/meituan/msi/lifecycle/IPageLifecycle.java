// Stand-in for the API bridge's simple page lifecycle: a page shown or hidden, by id.
package com.meituan.msi.lifecycle;

public interface IPageLifecycle {
    void onPageShow(int pageId);

    void onPageHide(int pageId);
}
