package com.meituan.android.privacy.interfaces;

/**
 * The subscription (SIM) manager as the privacy SDK hands it out.
 */
public interface MtSubscriptionManager {
}
