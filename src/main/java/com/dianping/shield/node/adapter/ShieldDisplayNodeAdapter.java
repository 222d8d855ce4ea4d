package com.dianping.shield.node.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.node.cellnode.ShieldDisplayNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list adapter of a Shield page: shows each display node of its node list in a
 * DisplayNodeContainer row (nodes of one view type share recycled rows), follows the list's
 * changes, and keeps the hot zone managers that follow where the rows stand.
 */
public class ShieldDisplayNodeAdapter extends RecyclerView.Adapter<ShieldDisplayNodeAdapter.NodeHolder> implements ListObserver {

    /** A row of the list: the container that shows one node's content view. */
    public static class NodeHolder extends RecyclerView.ViewHolder {
        public NodeHolder(DisplayNodeContainer itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private NodeList nodeList;
    private final ArrayList<String> viewTypes = new ArrayList<>();
    private final HashMap<String, HotZoneItemManager> hotZoneItemManagers = new HashMap<>();
    private final HashMap<String, HotZoneAgentManager> hotZoneAgentManagers = new HashMap<>();

    public ShieldDisplayNodeAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given nodes, follows their changes, and hands them to the hot zone managers. */
    public void setNodeList(NodeList nodeList) {
        if (this.nodeList != null) {
            this.nodeList.removeObserver(this);
        }
        this.nodeList = nodeList;
        if (nodeList != null) {
            nodeList.addObserver(this);
        }
        for (HotZoneManager manager : hotZoneItemManagers.values()) {
            manager.setNodeList(nodeList);
        }
        for (HotZoneManager manager : hotZoneAgentManagers.values()) {
            manager.setNodeList(nodeList);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, HotZoneItemManager> getHotZoneItemManagers() {
        return hotZoneItemManagers;
    }

    public HashMap<String, HotZoneAgentManager> getHotZoneAgentManagers() {
        return hotZoneAgentManagers;
    }

    @Override
    public int getItemCount() {
        return nodeList == null ? 0 : nodeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        String viewType = nodeList.getElement(position).viewType;
        int index = viewTypes.indexOf(viewType);
        if (index < 0) {
            viewTypes.add(viewType);
            index = viewTypes.size() - 1;
        }
        return index;
    }

    @Override
    public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DisplayNodeContainer container = new DisplayNodeContainer(context);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NodeHolder(container);
    }

    @Override
    public void onBindViewHolder(NodeHolder holder, int position) {
        DisplayNodeContainer container = (DisplayNodeContainer) holder.itemView;
        ShieldDisplayNode node = nodeList.getElement(position);
        ShieldDisplayNode previous = container.getNode();
        if (node.viewHolder == null || node.viewHolder.contentView.getParent() != container) {
            // a recycled row holds a view of the same view type: the new node paints into it
            if (previous != null && previous != node && previous.viewHolder != null
                    && previous.viewHolder.contentView.getParent() == container) {
                node.viewHolder = previous.viewHolder;
                previous.viewHolder = null;
            } else {
                node.createViewHolder(context, container);
                container.setSubView(node.viewHolder != null ? node.viewHolder.contentView : null);
            }
        }
        container.setNode(node);
        node.bindViewHolder();
    }

    @Override
    public void onListChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }
}
