// Stand-in for the immersive-window library's configuration: how the status bar and navigation bar should look.
package com.yunxian.immerse;

public final class ImmerseConfiguration {

    /** the bar is drawn normally */
    public static final int BAR_STATE_NORMAL = 0;
    /** the bar is hidden */
    public static final int BAR_STATE_HIDDEN = 1;
    /** the bar is translucent and the content is laid out behind it */
    public static final int BAR_STATE_TRANSLUCENT = 2;

    final int statusBarState;
    final int navigationBarState;

    private ImmerseConfiguration(Builder builder) {
        this.statusBarState = builder.statusBarState;
        this.navigationBarState = builder.navigationBarState;
    }

    public int getStatusBarState() {
        return statusBarState;
    }

    public int getNavigationBarState() {
        return navigationBarState;
    }

    public static final class Builder {
        private int statusBarState = BAR_STATE_NORMAL;
        private int navigationBarState = BAR_STATE_NORMAL;

        public Builder setBarState(int state) {
            this.statusBarState = state;
            return this;
        }

        public Builder setNavigationBarState(int state) {
            this.navigationBarState = state;
            return this;
        }

        /** A translucent status bar lays the content out behind it. */
        public Builder setStatusBarTranslucent(boolean translucent) {
            if (translucent) {
                this.statusBarState = BAR_STATE_TRANSLUCENT;
            }
            return this;
        }

        /** A translucent navigation bar lays the content out behind it. */
        public Builder setNavigationBarTranslucent(boolean translucent) {
            if (translucent) {
                this.navigationBarState = BAR_STATE_TRANSLUCENT;
            }
            return this;
        }

        public ImmerseConfiguration build() {
            return new ImmerseConfiguration(this);
        }
    }
}
