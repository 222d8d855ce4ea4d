/*
 * DiffUtil callback over two display-node lists given to setLists; two positions match, for both
 * identity and contents, exactly when their nodes hold the same data object by reference.
 */
package com.dianping.shield.node.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.logger.SCLogger;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;

import java.util.ArrayList;

public class NodeListDiffCallback extends DiffUtil.Callback {

    private static final boolean DEBUG = ShieldEnvironment.INSTANCE.isDebug();
    private ArrayList<ShieldDisplayNode> oldList;
    private ArrayList<ShieldDisplayNode> newList;
    private SCLogger logger;

    public NodeListDiffCallback() {
        logger = new SCLogger()
                .setTag("DiffUtil");
    }

    @Override
    public int getOldListSize() {
        // An unset list counts as empty.
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    public void setLists(ArrayList<ShieldDisplayNode> oldList, ArrayList<ShieldDisplayNode> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameNode(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameNode(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }

    /**
     * A null node counts as null data, so two null nodes, or two nodes with null data, match;
     * equal but distinct data objects do not.
     */
    private boolean isSameNode(ShieldDisplayNode oldNode, ShieldDisplayNode newNode) {
        Object oldData = oldNode != null ? oldNode.data : null;
        Object newData = newNode != null ? newNode.data : null;

        return oldData == newData;
    }
}
