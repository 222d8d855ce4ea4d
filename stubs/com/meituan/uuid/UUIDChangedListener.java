// Stand-in for the device-id SDK's change listener.
package com.meituan.uuid;

public interface UUIDChangedListener {
    void notifyChanged(String oldUUID, String currentUUID);
}
