// Stand-in for the privacy SDK's log delegate type, the recorder of privacy API uses.
package com.meituan.android.privacy.interfaces.monitor;

public interface LogDelegate {
}
