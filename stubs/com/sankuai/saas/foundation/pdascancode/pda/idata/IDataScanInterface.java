// Stand-in for the iData PDA scanner engine (no scan head here): settings calls succeed, scans never produce a code.
package com.sankuai.saas.foundation.pdascancode.pda.idata;

import android.content.Context;

public class IDataScanInterface {

    private final Context context;

    private boolean open;

    public IDataScanInterface(Context context) {
        this.context = context;
    }

    public void initSetting() {
    }

    public void restoreSetting() {
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void scan_start() {
    }

    public boolean isOpen() {
        return open;
    }
}
