package com.meituan.android.mrn.component.list.turbo;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.CalculateCallback;
import com.facebook.react.uimanager.MListUIImplementation;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;

/**
 * Operations on native views and shadow nodes, addressed by React tag. Layout results are
 * delivered only through the callback given to calculateLayout.
 */
public interface UIOperator {
    /**
     * 创建View实例
     * @param context
     * @param reactTag
     * @param viewName
     */
    View createViewInstance(ThemedReactContext context, int reactTag, String viewName);

    /**
     * 给View设置父ViewGroup，并设置位置
     * @param viewTag
     * @param child
     * @param index
     */
    void setChildAt(int viewTag, int child, int index);

    /**
     * 绑定View属性
     * @param viewTag
     * @param className
     * @param props
     * @param view
     */
    void updateView(int viewTag, String className, ReadableMap props, View view);

    /**
     * KeyValue key需要预先设定好
     * @param viewName
     * @param view
     * @param children
     */
    void setChildren(String viewName, View view, final ArrayList<View> children);

    /**
     * 计算布局，结果通过callback返回
     * @param reactTag
     * @param width
     * @param height
     * @param callback
     */
    void calculateLayout(int reactTag, float width, float height, final CalculateCallback callback);

    /**
     * 将Yoga树同步到Shadow树，会执行预分配，同步属性，计算位置的逻辑
     * @param mPendingShadowNode
     */
    void updateNodes(ArrayList<TurboNode> mPendingShadowNode);

    /**
     * Takes both the tag and a view instance, so the caller passes in a view that already exists.
     */
    void attachView(int reactTag, View view, boolean addChild, int index);

    /**
     * 创建根节点，执行validate，注册到根节点映射，创建View实例，绑定属性等
     * @param reactTag
     * @param viewName
     * @param rootTag
     * @param props
     */
    void createView(int reactTag, String viewName, int rootTag, ReadableMap props);

    /**
     * 释放预分配的View
     * @param reactTag
     */
    void dropView(int reactTag);

    void clearView(View view);

    /**
     * Receives the children as a ReadableArray. The per-operation mutations go through
     * manageChildren.
     */
    void updateChildren(int reactTag, ReadableArray array);

    /**
     * The parent tag comes first, then the child tag.
     */
    void removeChild(int parentReactTag, int childReactTag);

    /**
     * 获取变异位置的原始位置，创建必须的操作，以及记录
     * @param reactTag
     * @param mutationsArray
     */
    void manageChildren(int reactTag, ReadableArray mutationsArray);

    View getView(int tag);

    /**
     * The int argument is a tag, despite its name.
     */
    ReactShadowNode getShadowNode(int view);

    MListUIImplementation getUIImplementation();
}
