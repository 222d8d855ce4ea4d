/*
 * Holds the chosen smoothing strategy and window size, with getters that fall back to defaults
 * when values are missing.
 */
package com.sankuai.saas.foundation.ebar.decode.common.smooth;

import androidx.annotation.Keep;

@Keep
public class StrategyConfig {
    private String strategy = IStrategy.STRATEGY_CONSECUTIVE;
    private Integer smoothWindow;

    /**
     * A positive explicit window wins. Otherwise SLIDING_WINDOW defaults to 3 and any other
     * strategy, including null, to 2, so a window of 0 with SLIDING_WINDOW yields 3.
     */
    public int getSmoothWindow() {
        if (smoothWindow != null && smoothWindow > 0) {
            return smoothWindow;
        }
        if (IStrategy.STRATEGY_SLIDING_WINDOW.equals(strategy)) {
            return 3;
        }
        return 2;
    }

    public String getStrategy() {
        return strategy == null ? IStrategy.STRATEGY_CONSECUTIVE : strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setSmoothWindow(Integer smoothWindow) {
        this.smoothWindow = smoothWindow;
    }

    @Override
    public String toString() {
        return "StrategyConfig{" +
                "strategy='" + strategy + '\'' +
                ", smoothWindow=" + smoothWindow +
                '}';
    }
}
