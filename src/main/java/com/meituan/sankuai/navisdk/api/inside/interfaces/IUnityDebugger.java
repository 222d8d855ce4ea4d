/*
 * Answers feature checks by string key and accepts debug text and messages.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

public interface IUnityDebugger {
    boolean hasFeature(String key);

    void printDebug(String log);

    void sendMessage(String meg);
}
