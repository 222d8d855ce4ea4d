/*
 * Decides which dump nodes are left out of the output. accept returns true, which drops the node,
 * only when the node has a parent, is not an MRNModuleNode, and has no MRNModuleNode among its
 * ancestors. The root and everything inside an MRN module are kept.
 */
package com.dianping.shield.component.shielder.dump.filter;

import androidx.annotation.NonNull;

import com.dianping.shield.component.shielder.dump.node.MRNModuleNode;
import com.dianping.shield.component.shielder.dump.node.ViewNode;

public class CellInfoFilter implements NodeInfoFilter {

    @Override
    public boolean accept(@NonNull ViewNode viewNode) {
        ViewNode viewNodeParent = viewNode.getParent();
        //如果是ViewDumper的root，则不过滤
        if (viewNodeParent == null) {
            return false;
        }
        //如果自己就是MRNModuleNode，那么返回false，不过滤
        if (viewNode instanceof MRNModuleNode) {
            return false;
        }
        //如果祖父节点链上有MRNModuleNode，那么返回false，不过滤
        while (viewNodeParent != null) {
            if (viewNodeParent instanceof MRNModuleNode) {
                return false;
            }
            viewNodeParent = viewNodeParent.getParent();
        }
        // The walk reached the root without meeting an MRNModuleNode, so the node is dropped. When
        // a dropped node is a ViewGroupNode, appendChildrenJson still tries each of its children.
        return true;
    }
}
