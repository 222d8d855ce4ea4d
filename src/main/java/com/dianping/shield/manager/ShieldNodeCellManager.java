/*
 * Keeps each agent of a Shield page as one section of a single RecyclerView list. For an agent
 * whose cell exists, addAgent builds a stack of piece adapters, stores the outermost one under the
 * agent's name, and appends it to a merge adapter that attachContainer installs on the list.
 * updateAgents edits that stack of pieces by agent name, and the first/last checks compare a piece
 * against the merge adapter's two ends.
 */
package com.dianping.shield.manager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.adapter.ExtraCellPieceAdapter;
import com.dianping.agentsdk.adapter.FinalPieceAdapter;
import com.dianping.agentsdk.adapter.MergeRecyclerAdapter;
import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.framework.SectionExtraCellInterface;
import com.dianping.agentsdk.manager.GroupManager;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.framework.PageContainerLayoutModeInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lays a Shield page's agents out in its container's list: each agent's cell becomes a piece
 * adapter (with its extra header/footer rows when the cell has them), and the pieces follow one
 * another in the order the agents were added, as one group.
 */
public class ShieldNodeCellManager implements CellManagerInterface<RecyclerView>, GroupManager {

    private final Context context;
    private final MergeRecyclerAdapter<PieceAdapter> mergeAdapter = new MergeRecyclerAdapter<>();
    /**
     * Holds the outermost wrapper of each piece, the same object given to the merge adapter, so
     * removeAdapter and the identity checks below find it.
     */
    private final Map<String, PieceAdapter> pieces = new LinkedHashMap<>();
    /**
     * Null until attachContainer runs, and passed as-is to each cell's updateView.
     */
    private RecyclerView container;
    private PageContainerLayoutModeInterface layoutMode;

    public ShieldNodeCellManager(Context context) {
        this.context = context;
    }

    @Override
    public void attachContainer(RecyclerView containerView) {
        container = containerView;
        containerView.setAdapter(mergeAdapter);
    }

    @Override
    public void updateAgents(ArrayList<AgentInterface> addList, ArrayList<AgentInterface> updateList, ArrayList<AgentInterface> deleteList) {
        // Deletes run before adds, so an agent that is deleted and re-added in one call gets a
        // fresh piece at the end instead of being skipped as a duplicate.
        if (deleteList != null) {
            for (AgentInterface agent : deleteList) {
                PieceAdapter piece = pieces.remove(agent.getAgentName());
                if (piece != null) {
                    mergeAdapter.removeAdapter(piece);
                }
            }
        }
        if (addList != null) {
            for (AgentInterface agent : addList) {
                addAgent(agent);
            }
        }
        if (updateList != null) {
            for (AgentInterface agent : updateList) {
                PieceAdapter piece = pieces.get(agent.getAgentName());
                if (piece != null) {
                    piece.notifyDataSetChanged();
                } else {
                    addAgent(agent);
                }
            }
        }
    }

    @Override
    public void addAgent(AgentInterface agent) {
        SectionCellInterface cell = agent.getSectionCellInterface();
        // With no cell the agent shows nothing; a repeated name keeps its first piece and its
        // place.
        if (cell == null || pieces.containsKey(agent.getAgentName())) {
            return;
        }
        PieceAdapter piece = new CellPieceAdapter(agent, cell);
        // Cells with extra header or footer rows get one more wrapper around the basic piece.
        if (cell instanceof SectionExtraCellInterface) {
            piece = new ExtraCellPieceAdapter(context, piece, (SectionExtraCellInterface) cell);
        }
        // The outermost wrapper is handed this manager, which answers isFirstInGroup and
        // isLastInGroup for it.
        piece = new FinalPieceAdapter(context, piece, this);
        pieces.put(agent.getAgentName(), piece);
        mergeAdapter.appendAdapter(piece);
    }

    @Override
    public void clearAgents() {
        // Clearing the map as well lets later adds of the same names build new pieces.
        pieces.clear();
        mergeAdapter.clearAdapters();
    }

    @Override
    public void setLayoutMode(PageContainerLayoutModeInterface layoutMode) {
        this.layoutMode = layoutMode;
    }

    @Override
    public boolean isFirstInGroup(PieceAdapter adapter) {
        // False for an empty list. Only the outermost wrapper stored in the map can match.
        return mergeAdapter.getAdapterCount() > 0 && mergeAdapter.getAdapter(0) == adapter;
    }

    @Override
    public boolean isLastInGroup(PieceAdapter adapter) {
        int count = mergeAdapter.getAdapterCount();
        // With three pieces this compares against the one at index 2.
        return count > 0 && mergeAdapter.getAdapter(count - 1) == adapter;
    }

    /** A cell's sections and rows as a piece of the page's list. */
    private class CellPieceAdapter extends PieceAdapter {
        private final SectionCellInterface cell;

        CellPieceAdapter(AgentInterface agent, SectionCellInterface cell) {
            super(context);
            this.cell = cell;
            setAgent(agent);
            setSectionCell(cell);
        }

        @Override
        public int getSectionCount() {
            return cell.getSectionCount();
        }

        @Override
        public int getItemCountInSection(int section) {
            return cell.getRowCount(section);
        }

        @Override
        public int getItemViewType(int section, int position) {
            return cell.getViewType(section, position);
        }

        @Override
        public MergeSectionDividerAdapter.BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MergeSectionDividerAdapter.BasicHolder(cell.onCreateView(parent, viewType));
        }

        @Override
        public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
            // Rows are bound through the cell with the list itself as the last argument.
            cell.updateView(holder.itemView, section, position, container);
        }
    }
}
