/*
 * Experiment keys, group values and default numbers for the arena A/B items, grouped by experiment
 * into nested holder classes.
 */
package com.sankuai.meituan.mtlive.core.arena;

public class ArenaConstants {

    public static class ABEngineConstants {
        /**
         * The same string is both the experiment key passed to ABTestV2Factory and the registry
         * key in ABAreanTestManager.
         */
        public static final String preinitEngineKey = "ab_arena_preinit_engine_android";
        public static final String engineTestGroup = "ab_arena_test";
        public static final String engineBaseGroup = "ab_arena_base";
        public static final String initTestKey = "ab_arena_init_test";
        /**
         * These two group values are the ones MTLiveEngineEx.init compares to choose the KS engine
         * preload or the native library preload.
         */
        public static final String initTestWithKsKey = "ab_arena_init_test_with_ks";
        public static final String initTestWithTxKey = "ab_arena_init_test_with_tx";
    }

    public static class AbRetryConstants {
        public static final String retryKey = "ab_arena_retry_optimization";
        public static final String retryGroupOneZero = "retry_1_0";
        public static final String retryGroupThreeTwo = "retry_3_2";
        /**
         * Retry counts run from noRetries (0) up to maxRetries (3).
         */
        public static final int maxRetries = 3;
        public static final int minRetries = 1;
        public static final int noRetries = 0;

        /**
         * 2000 ms is 2 seconds.
         */
        public static final int retryDelayMs = 2000;
    }

    public static class AbTimeoutConstants {

        public static final String tcpTimeoutKey = "ab_arena_tcp_timeout_optimization";
        /**
         * ABTestTcpTimeoutItem treats controlGroup as its base group and only testGroup1 as its
         * test group.
         */
        public static final String controlGroup = "duizhaozu";
        public static final String testGroup1 = "shiyanzu1";
        public static final String testGroup2 = "shiyanzu2";
        public static final String testGroup3 = "shiyanzu3";
        public static final String testGroup4 = "shiyanzu4";
        public static final String testGroup5 = "shiyanzu5";
        public static final String connectTimeoutKey = "connect_timeout_ms";
        public static final String readTimeoutKey = "read_timeout_ms";

        /**
         * The defaults are 10000 ms (10 s) to connect and 15000 ms (15 s) to read.
         */
        public static final int connectTimeoutMs = 10000;
        public static final int readTimeoutMs = 15000;

    }
}
