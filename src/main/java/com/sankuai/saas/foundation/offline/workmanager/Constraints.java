// The work engine's run constraints of a work (network, charging, idle, battery, storage, content triggers).
package com.sankuai.saas.foundation.offline.workmanager;

import androidx.annotation.NonNull;

public final class Constraints {

    /**
     * One shared mutable instance with no requirements. A setter called on it would change it for
     * every holder of NONE, so treat it as read-only.
     */
    public static final Constraints NONE = new Constraints();

    private NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;
    private boolean mRequiresCharging;
    private boolean mRequiresDeviceIdle;
    private boolean mRequiresBatteryNotLow;
    private boolean mRequiresStorageNotLow;
    /**
     * Both trigger delays start at -1 and the content trigger array starts at null until a setter
     * changes them.
     */
    private long mTriggerContentUpdateDelay = -1;
    private long mTriggerMaxContentDelay = -1;
    private byte[] mContentUriTriggers;

    public Constraints() {
    }

    /**
     * Copies every field. The content trigger array is copied by reference, so both instances
     * share one array.
     */
    public Constraints(@NonNull Constraints other) {
        mRequiredNetworkType = other.mRequiredNetworkType;
        mRequiresCharging = other.mRequiresCharging;
        mRequiresDeviceIdle = other.mRequiresDeviceIdle;
        mRequiresBatteryNotLow = other.mRequiresBatteryNotLow;
        mRequiresStorageNotLow = other.mRequiresStorageNotLow;
        mTriggerContentUpdateDelay = other.mTriggerContentUpdateDelay;
        mTriggerMaxContentDelay = other.mTriggerMaxContentDelay;
        mContentUriTriggers = other.mContentUriTriggers;
    }

    @NonNull
    public NetworkType getRequiredNetworkType() {
        return mRequiredNetworkType;
    }

    public void setRequiredNetworkType(@NonNull NetworkType requiredNetworkType) {
        mRequiredNetworkType = requiredNetworkType;
    }

    public boolean requiresCharging() {
        return mRequiresCharging;
    }

    public void setRequiresCharging(boolean requiresCharging) {
        mRequiresCharging = requiresCharging;
    }

    public boolean requiresDeviceIdle() {
        return mRequiresDeviceIdle;
    }

    public void setRequiresDeviceIdle(boolean requiresDeviceIdle) {
        mRequiresDeviceIdle = requiresDeviceIdle;
    }

    public boolean requiresBatteryNotLow() {
        return mRequiresBatteryNotLow;
    }

    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
        mRequiresBatteryNotLow = requiresBatteryNotLow;
    }

    public boolean requiresStorageNotLow() {
        return mRequiresStorageNotLow;
    }

    public void setRequiresStorageNotLow(boolean requiresStorageNotLow) {
        mRequiresStorageNotLow = requiresStorageNotLow;
    }

    public long getTriggerContentUpdateDelay() {
        return mTriggerContentUpdateDelay;
    }

    public void setTriggerContentUpdateDelay(long triggerContentUpdateDelay) {
        mTriggerContentUpdateDelay = triggerContentUpdateDelay;
    }

    public long getTriggerMaxContentDelay() {
        return mTriggerMaxContentDelay;
    }

    public void setTriggerMaxContentDelay(long triggerMaxContentDelay) {
        mTriggerMaxContentDelay = triggerMaxContentDelay;
    }

    public byte[] getContentUriTriggers() {
        return mContentUriTriggers;
    }

    /**
     * Stores the given array itself, not a copy, so later changes to that array show through the
     * getter.
     */
    public void setContentUriTriggers(byte[] contentUriTriggers) {
        mContentUriTriggers = contentUriTriggers;
    }

    /**
     * Sets only the network type. Every other requirement in its result keeps the defaults above:
     * false flags, delays of -1 and no triggers.
     */
    public static final class Builder {

        private NetworkType mRequiredNetworkType = NetworkType.NOT_REQUIRED;

        @NonNull
        public Builder setRequiredNetworkType(@NonNull NetworkType networkType) {
            mRequiredNetworkType = networkType;
            return this;
        }

        /**
         * Each call makes a fresh instance, so built constraints never share state with NONE or
         * with each other.
         */
        @NonNull
        public Constraints build() {
            Constraints constraints = new Constraints();
            constraints.setRequiredNetworkType(mRequiredNetworkType);
            return constraints;
        }
    }
}
