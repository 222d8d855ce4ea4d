// Stand-in for the network time clock's sync callback: whether the time could be checked.
package com.meituan.android.time;

public interface SntpCalllBack {
    void trustedTimeCallBack(boolean trusted);
}
