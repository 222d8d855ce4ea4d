// Stand-in for MSI's view lifecycle: a component view that wants to hear when its container attaches, drops or destroys it.
package com.meituan.msi.view;

public interface IMsiViewLifecycle {

    void onViewAttached();

    void onViewDropped();

    void onViewDestroy();
}
