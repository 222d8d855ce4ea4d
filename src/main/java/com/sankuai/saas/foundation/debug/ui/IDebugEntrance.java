/*
 * Debug board entry point that can be shown and removed again.
 */
package com.sankuai.saas.foundation.debug.ui;

public interface IDebugEntrance {

    void dismiss();

    void show();
}
