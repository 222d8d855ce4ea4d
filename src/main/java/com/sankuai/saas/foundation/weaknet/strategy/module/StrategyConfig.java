/*
 * Serializable configuration of three public fields (a switch, a repeat count and an interval)
 * whose toString renders the object as fastjson JSON text.
 */
package com.sankuai.saas.foundation.weaknet.strategy.module;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

@Keep
public class StrategyConfig implements Serializable {
    public boolean netSwitch;
    public int repeatTimes;
    public long interval;

    @Override
    public String toString() {
        return JSON.toJSON(this).toString();
    }
}
