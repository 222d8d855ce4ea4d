package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

/**
 * Registered by the open navigation page. When a new navigation has to replace it, the page is
 * asked to close and runs the given runnable once it is gone.
 */
@Keep
public interface INaviDestroyListener {

    void onDestroy(Runnable runnable);
}
