// The IM SDK extension point told when a remote (Horn) config file changes.
package com.sankuai.xm.extend;

public interface IHornFileListener {
    void onHornFileChanged();
}
