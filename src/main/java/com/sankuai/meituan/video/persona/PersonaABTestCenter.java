/*
 * Holds the process-wide result of one A/B experiment that decides whether the device persona
 * hardware configuration is enabled and which config source to use. refreshFromAbTest reads the
 * strategy from ABTestV2Factory and writes the strategy name, enabled flag and source through the
 * setters, and callers read them back through the getters. Scene is only set from outside.
 */
package com.sankuai.meituan.video.persona;

import android.content.Context;

import com.sankuai.meituan.abtestv2.ABTestV2Factory;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;

import java.util.HashMap;

public class PersonaABTestCenter {
    private static final String AB_TEST_NAME = "ab_arena_player_device_persona_hwconfig_abtest";
    private static volatile PersonaABTestCenter instance;
    private String strategyName;
    private String scene;
    private String source;
    private boolean enabled;

    public static PersonaABTestCenter getInstance() {
        if (instance == null) {
            synchronized (PersonaABTestCenter.class) {
                if (instance == null) {
                    instance = new PersonaABTestCenter();
                }
            }
        }
        return instance;
    }

    public void refreshFromAbTest(Context context) {
        if (context == null) {
            return;
        }
        ABTestStrategy strategy = ABTestV2Factory.getInstance(context).getStrategy(AB_TEST_NAME);
        // A missing strategy, missing extras or no "source" extra each turn the feature off,
        // leaving the strategy name and source as they were.
        if (strategy == null) {
            setEnabled(false);
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> extras = strategy.extraParams;
        if (extras == null) {
            setEnabled(false);
            return;
        }
        if (!extras.containsKey("source")) {
            setEnabled(false);
            return;
        }
        ABTestStrategyExtraBean bean = extras.get("source");
        setStrategyName(strategy.name);
        // Only a string parameter of type 1 is used. Otherwise enabled and source keep their
        // earlier values, while the strategy name is still updated.
        if (bean != null && bean.paramType == 1 && bean.paramValue instanceof String) {
            setEnabled(true);
            // The value is matched against fixed strings in order, and a value matching neither
            // turns the feature back off after it was just set on.
            if ("".equals(bean.paramValue)) {
                setSource(PersonaConfig.PersonaConfigSource.SOURCE_PRIMARY);
            } else if ("".equals(bean.paramValue)) {
                setSource(PersonaConfig.PersonaConfigSource.SOURCE_SECONDARY);
            } else {
                setEnabled(false);
            }
        }
    }

    private PersonaABTestCenter() {

    }

    public String getStrategyName() {
        return strategyName;
    }

    public String getScene() {
        return scene;
    }

    public String getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
