/*
 * Lazily builds one rule parser the first time rules are queried or a listener is set, then
 * answers rule, URL and config-value questions from it. initRuleParser starts a config fetch whose
 * callback passes each received config to the parser. On the first delivery where both parser and
 * listener exist, the callback fires the registered listener once and drops it. Until ruleParser
 * is assigned, each query method returns its own fallback value.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

public class MonitorRuleDelegate implements IRuleParser {

    public interface RuleListener {
        void onRulesReady();
    }

    /**
     * Set before initRuleParser is called, so matchRule and setRuleListener start the fetch only
     * when they still see it false.
     */
    private volatile boolean initStarted;

    private RuleParserImpl ruleParser;

    private static MonitorRuleDelegate instance;

    private RuleListener ruleListener;

    /**
     * Creates the single instance on the first call, with a second null check under the class
     * lock.
     */
    public static MonitorRuleDelegate getInstance() {
        if (instance == null) {
            synchronized (MonitorRuleDelegate.class) {
                if (instance == null) {
                    instance = new MonitorRuleDelegate();
                }
            }
        }
        return instance;
    }

    private void initRuleParser() {
        synchronized (this) {
            new ConfigFetcherImpl(new ConfigFetcherImpl.OnChangeListener() {
                @Override
                public void onConfigChanged(String config) {
                    // A config delivered while ruleParser is still null is not applied.
                    if (ruleParser != null) {
                        ruleParser.updateRules(config);
                    }
                    // The listener is notified only once, after the first config has been applied
                    if (ruleParser != null && ruleListener != null) {
                        ruleListener.onRulesReady();
                        ruleListener = null;
                    }
                }
            }).fetchConfig();
            // The parser gets the app version name through SkyeyeCenter's context. notifyAll wakes
            // any thread waiting on this instance's monitor.
            ruleParser = new RuleParserImpl(SkyeyeUtils.getVersion(SkyeyeCenter.getContext()), null);
            notifyAll();
        }
    }

    private MonitorRuleDelegate() {
    }

    @Override
    public boolean matchRule(String type, String moment, boolean isNormalShow) {
        // Until SkyeyeCenter.init marks the library initialized, every rule matches, so nothing is
        // blocked; after that, a parser that is not yet built means no match.
        if (!SkyeyeCenter.isInitialized()) {
            return true;
        }
        if (!this.initStarted) {
            this.initStarted = true;
            initRuleParser();
        }
        RuleParserImpl ruleParserImpl = this.ruleParser;
        return ruleParserImpl == null ? false : ruleParserImpl.matchRule(type, moment, isNormalShow);
    }

    /**
     * Returns the configured value when it is positive, otherwise the caller's value. For example,
     * a config of 0 or no parser with value 5 gives 5, and a config of 30 gives 30.
     */
    public int getValueOrDefault(int value) {
        RuleParserImpl ruleParserImpl = this.ruleParser;
        int configValue = ruleParserImpl != null ? ruleParserImpl.getConfigValue() : 0;
        return configValue <= 0 ? value : configValue;
    }

    public void setRuleListener(RuleListener listener) {
        // Stored before the fetch starts, so the first config callback can find and fire it.
        this.ruleListener = listener;
        if (!this.initStarted) {
            this.initStarted = true;
            initRuleParser();
        }
    }

    public boolean isAllowedUrl(String url) {
        RuleParserImpl ruleParserImpl;
        // An empty URL, or a parser that does not exist yet, means the URL is allowed.
        if (TextUtils.isEmpty(url) || (ruleParserImpl = this.ruleParser) == null) {
            return true;
        }
        return ruleParserImpl.isUrlAllowed(url);
    }
}
