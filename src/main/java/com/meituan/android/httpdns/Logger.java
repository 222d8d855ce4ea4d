/*
 * Message sink. The default prints to standard output with a fixed prefix, only while the global
 * configuration reports enabled at call time.
 */
package com.meituan.android.httpdns;

public interface Logger {

    void log(String message);

    Logger DEFAULT_LOGGER = new Logger() {
        @Override
        public void log(String message) {
            boolean enable = HttpDnsBaseConfig.getInstance().isEnabled();
            if (enable) {
                System.out.println("HttpDnsService: " + message);
            }
        }
    };
}
