/*
 * Hands out one shared ABTestInterface, an ABTestImpl built from the application context on the
 * first getInstance call. That impl gets a proxy config whose getters read the static config field
 * on each call, so init may run before or after getInstance. Until init supplies a non-null
 * config, every getter returns null. init also initializes ABTestHornConfigHelper.
 */
package com.sankuai.meituan.abtestv2;

import android.content.Context;

import com.sankuai.meituan.abtestv2.utils.ABTestHornConfigHelper;

public class ABTestV2Factory {
    private static volatile ABTestInterface instance;
    private static IABTestConfig config;

    /**
     * The context is used only on the first call, and only its application context is handed on.
     */
    public static ABTestInterface getInstance(Context context) {
        if (instance == null) {
            synchronized (ABTestV2Factory.class) {
                if (instance == null) {
                    instance = new ABTestImpl(context.getApplicationContext(), new IABTestConfig() {
                        @Override
                        public String getUuid() {
                            if (config != null) {
                                return config.getUuid();
                            }
                            return null;
                        }

                        @Override
                        public String getCityId() {
                            if (config != null) {
                                return config.getCityId();
                            }
                            return null;
                        }

                        @Override
                        public String getAppName() {
                            if (config != null) {
                                return config.getAppName();
                            }
                            return null;
                        }

                        @Override
                        public String getVersion() {
                            if (config != null) {
                                return config.getVersion();
                            }
                            return null;
                        }
                    });
                }
            }
        }
        return instance;
    }

    public static void init(IABTestConfig config) {
        // A null argument keeps any config set earlier, but the Horn helper is still initialized.
        if (config != null)
            ABTestV2Factory.config = config;
        ABTestHornConfigHelper.initialize();
    }
}
