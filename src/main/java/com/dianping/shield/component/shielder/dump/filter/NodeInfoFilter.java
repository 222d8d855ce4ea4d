/*
 * Contract for dump filters. ViewNode.toJson calls accept only after the node's visible rect is
 * found non-empty, and returns null when accept is true.
 */
package com.dianping.shield.component.shielder.dump.filter;

import androidx.annotation.NonNull;

import com.dianping.shield.component.shielder.dump.node.ViewNode;

/**
 * 用于判断传入的view是否要过滤
 *
 * 如果NodeInfoFilter.accept返回true，意味着dump过程不输出这个node对应的View节点信息
 *
 */
public interface NodeInfoFilter {

    boolean accept(@NonNull ViewNode viewNode);

}
