package com.meituan.android.aurora;

/**
 * The A/B switches of Aurora's task rules. The search-page blacklist's experiment is named by no
 * config of this app, so it stays off: a blacklist hit on a search page does not hold a task back.
 */
final class AuroraAbTester {

    private static final AuroraAbTester INSTANCE = new AuroraAbTester();

    private AuroraAbTester() {
    }

    static AuroraAbTester getInstance() {
        return INSTANCE;
    }

    boolean isSearchPageBlacklistEnabled() {
        return false;
    }
}
