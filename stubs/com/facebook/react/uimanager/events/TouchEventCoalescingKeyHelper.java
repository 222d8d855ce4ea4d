// Stand-in for the React Native UI manager: per gesture (keyed by its start time), the key under
// which its move events may be merged; it changes when a pointer goes down or up.
package com.facebook.react.uimanager.events;

import android.util.SparseIntArray;

public class TouchEventCoalescingKeyHelper {

    private final SparseIntArray mDownTimeToCoalescingKey = new SparseIntArray();

    public void addCoalescingKey(long downTime) {
        mDownTimeToCoalescingKey.put((int) downTime, 0);
    }

    public void incrementCoalescingKey(long downTime) {
        int currentValue = mDownTimeToCoalescingKey.get((int) downTime, -1);
        if (currentValue == -1) {
            throw new RuntimeException("Tried to increment non-existent cookie");
        }
        mDownTimeToCoalescingKey.put((int) downTime, currentValue + 1);
    }

    public short getCoalescingKey(long downTime) {
        int currentValue = mDownTimeToCoalescingKey.get((int) downTime, -1);
        if (currentValue == -1) {
            throw new RuntimeException("Tried to get non-existent cookie");
        }
        return (short) (0xffff & currentValue);
    }

    public void removeCoalescingKey(long downTime) {
        mDownTimeToCoalescingKey.delete((int) downTime);
    }

    public boolean hasCoalescingKey(long downTime) {
        return mDownTimeToCoalescingKey.get((int) downTime, -1) != -1;
    }
}
