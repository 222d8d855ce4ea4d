/*
 * Holds the two flags addConfiguredToggleButton reads: whether to call the listener right after
 * creation, and whether to drop the button's minimum size. Both default to true.
 */
package com.sankuai.andyutil.viewutil.java;

public class ToggleBtnConfig {
    private boolean notifyOnCheck = true;
    private boolean compact = true;

    public ToggleBtnConfig() {
    }

    /**
     * The second parameter sets compact.
     */
    public ToggleBtnConfig(boolean notifyOnCheck, boolean isMinSize) {
        this.notifyOnCheck = notifyOnCheck;
        this.compact = isMinSize;
    }

    /**
     * Keeps its own copies of the flags, and each build returns a new config, so one builder can
     * produce several.
     */
    public static class Builder {
        private boolean notifyOnCheck = true;
        private boolean compact = true;

        public Builder withNotifyOnCheck(boolean notifyOnCheck) {
            this.notifyOnCheck = notifyOnCheck;
            return this;
        }

        public Builder withCompact(boolean isMinSize) {
            this.compact = isMinSize;
            return this;
        }

        public ToggleBtnConfig build() {
            return new ToggleBtnConfig(notifyOnCheck, compact);
        }
    }

    /* -----------------                    dowork                 -------------------------------------- */
    public static ToggleBtnConfig create(Builder builder) {
        return builder.build();
    }

    /* -----------------                    set/get                 -------------------------------------- */
    public boolean isNotifyOnCheck() {
        return notifyOnCheck;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setNotifyOnCheck(boolean notifyOnCheck) {
        this.notifyOnCheck = notifyOnCheck;
    }

    public void setCompact(boolean isMinSize) {
        this.compact = isMinSize;
    }


}
