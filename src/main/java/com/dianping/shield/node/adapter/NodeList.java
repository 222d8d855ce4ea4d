/*
 * List of display nodes read by position that also accepts and drops ListObserver registrations.
 */
package com.dianping.shield.node.adapter;

import com.dianping.shield.node.adapter.status.ElementList;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;

public interface NodeList extends ElementList<ShieldDisplayNode> {
    void addObserver(ListObserver observer);

    void removeObserver(ListObserver observer);
}
