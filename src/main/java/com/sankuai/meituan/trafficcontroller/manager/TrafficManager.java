/*
 * Holds throttling strategies and one TrafficAnalyzer per matched URL prefix, and answers whether
 * a URL is currently throttled. isUrlThrottled finds the first strategy, in list order, that has a
 * prefix of the URL, then reuses or creates that prefix's analyzer, asks it, and tells the
 * listener the outcome. The strategy setters and the check are synchronized on the instance, and
 * that lock guards the plain HashMap of analyzers.
 */
package com.sankuai.meituan.trafficcontroller.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficManager {

    protected volatile List<TrafficStrategy> strategies;
    /**
     * Keyed by URL prefix and cleared whenever new strategies are set, so a prefix picks up
     * its current strategy.
     */
    protected volatile Map<String, TrafficAnalyzer> analyzers = new HashMap<>();
    protected volatile boolean enabled;
    protected volatile InterceptListener interceptListener;

    /**
     * 查找匹配的analyzer
     */
    protected TrafficAnalyzer findAnalyzer(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (strategies == null || strategies.isEmpty()) {
            return null;
        }
        for (TrafficStrategy strategy : strategies) {
            if (strategy == null) {
                continue;
            }
            List<String> urls = strategy.urls;
            if (urls == null) {
                continue;
            }
            for (String str : urls) {
                if (matchesUrl(url, str)) {
                    // Analyzers are keyed by prefix rather than by strategy, so every URL under
                    // one prefix shares a single timing window.
                    TrafficAnalyzer analyzer = analyzers.get(str);
                    if (analyzer == null) {
                        analyzer = new TrafficAnalyzer(strategy);
                        analyzers.put(str, analyzer);
                    }
                    return analyzer;
                }
            }
        }
        return null;
    }

    /**
     * The listener hears about every URL that matched a strategy, with true or false; a URL with
     * no match produces no callback.
     */
    public synchronized boolean isUrlThrottled(String url) {
        TrafficAnalyzer analyzer = findAnalyzer(url);
        boolean isLimited = false;
        if (analyzer != null) {
            isLimited = analyzer.isRateLimited();
            notifyListener(url, isLimited);
        }
        return isLimited;
    }

    protected void notifyListener(String url, boolean isLimited) {
        if (interceptListener != null) {
            interceptListener.onIntercept(url, isLimited);
        }
    }

    /**
     * A null strategy is ignored and the existing rules are kept. Otherwise the current list
     * object is reused, cleared and left holding only this strategy, so a list passed earlier to
     * setStrategies is changed in place.
     */
    public synchronized void setStrategy(TrafficStrategy strategy) {
        if (strategy == null) {
            return;
        }
        if (strategies == null) {
            strategies = new ArrayList<>();
        }
        strategies.clear();
        strategies.add(strategy);
        analyzers.clear();
    }

    public synchronized void setStrategies(List<TrafficStrategy> strategies) {
        // Stores the caller's list itself; null is accepted and turns off matching.
        this.strategies = strategies;
        analyzers.clear();
    }

    public synchronized void clearStrategies() {
        // Analyzers are kept, but findAnalyzer returns null while strategies is null, so no URL is
        // throttled.
        this.strategies = null;
    }

    protected boolean matchesUrl(String url, String partUrl) {
        // A plain prefix test; a null or empty prefix never matches, so it cannot throttle every
        // URL.
        return !TextUtils.isEmpty(partUrl) && url.startsWith(partUrl);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setInterceptListener(@NonNull InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * Chooses how TrafficInterceptor rejects a request: true throws an exception, false returns a
     * TooFrequentResponse.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface InterceptListener{
        void onIntercept(String url, boolean isDowngraded);
    }
}
