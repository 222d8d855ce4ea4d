package com.sankuai.xm.imui.common.view.pulltorefresh;

/**
 * The pull-to-refresh kinds that the kit's loading and indicator layouts are made for: where the
 * pull starts, and the direction it scrolls.
 */
public abstract class PullToRefreshBase {

    public enum Mode {
        /** Pulled down from the top (or in from the left). */
        PULL_FROM_START,
        /** Pulled up from the bottom (or in from the right). */
        PULL_FROM_END
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }
}
