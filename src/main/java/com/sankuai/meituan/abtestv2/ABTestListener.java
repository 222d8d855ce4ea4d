/*
 * Callback interface through which ABTestServerData is handed to listeners.
 */
package com.sankuai.meituan.abtestv2;

import com.sankuai.meituan.abtestv2.mode.ABTestServerData;

public interface ABTestListener {
    void onDataReceived(ABTestServerData serverData);
}
