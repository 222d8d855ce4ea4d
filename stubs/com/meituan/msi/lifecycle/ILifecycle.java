// Stand-in for the API bridge's page-lifecycle holder: an API that wants page lifecycle calls hands out its callback.
package com.meituan.msi.lifecycle;

public interface ILifecycle {
    IPageLifecycleCallback getLifecycleCallback();
}
