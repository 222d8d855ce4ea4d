// Stand-in for React Native's UI manager: shadow nodes by React tag; a registry built on another
// one finds there what it does not hold itself.
package com.facebook.react.uimanager;

import android.util.SparseArray;

import com.facebook.react.common.SingleThreadAsserter;

public class ShadowNodeRegistry {

    private final SparseArray<ReactShadowNode> mTagsToCSSNodes = new SparseArray<>();
    private final ShadowNodeRegistry mFallback;
    protected SingleThreadAsserter mThreadAsserter = new SingleThreadAsserter();

    public ShadowNodeRegistry() {
        this(null);
    }

    public ShadowNodeRegistry(ShadowNodeRegistry fallback) {
        mFallback = fallback;
    }

    public void addNode(ReactShadowNode node) {
        mThreadAsserter.assertNow();
        mTagsToCSSNodes.put(node.getReactTag(), node);
    }

    public void removeNode(int tag) {
        mThreadAsserter.assertNow();
        mTagsToCSSNodes.remove(tag);
    }

    public ReactShadowNode getNode(int tag) {
        mThreadAsserter.assertNow();
        ReactShadowNode node = mTagsToCSSNodes.get(tag);
        if (node == null && mFallback != null) {
            node = mFallback.getNode(tag);
        }
        return node;
    }
}
