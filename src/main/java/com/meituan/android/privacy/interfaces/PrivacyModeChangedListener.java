package com.meituan.android.privacy.interfaces;

/**
 * Told when the privacy mode is switched on or off.
 */
public interface PrivacyModeChangedListener {
    void onPrivacyModeChanged(boolean isOpen);
}
