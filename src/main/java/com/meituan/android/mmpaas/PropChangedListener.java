/*
 * Callback that receives the property service and the name of the property that changed.
 */
package com.meituan.android.mmpaas;

public interface PropChangedListener {

    void onPropChanged(IPropService client, String propName);
}
