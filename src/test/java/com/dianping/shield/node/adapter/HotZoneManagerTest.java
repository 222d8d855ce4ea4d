/*
 * The tests build a fake list whose item rects and node list they set directly, call updateStatus
 * by hand and record every change report the status interface gets. The first test checks which of
 * the watched agent's items are reported and with which location codes. It also checks that a
 * repeated state, a call made with false, or a disabled manager adds no report. The second test
 * checks which cells the item manager covers for a list of observed cell infos, and that it
 * appends the agent's last cell to that same list.
 */
package com.dianping.shield.node.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.HotZoneItemStatusInterface;
import com.dianping.shield.feature.HotZoneStatusInterface;
import com.dianping.shield.node.adapter.hotzone.AgentHotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.CellHotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.cellnode.ShieldViewCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shield's hot zones: the shown items of a page's list placed against an agent's y range, reported
 * to the agent that watches them when their places change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotZoneManagerTest {

    /** The list: one 100-pixel item a position, scrolled down by offset. */
    private static class ListRects implements ViewLocationRectInterface {
        /**
         * Number of positions; with 0, first visible is -1 and last is -1, so no position is in
         * view.
         */
        int count;
        /**
         * Pixels the whole list is shifted up; at 120, position 2 spans 80-179 instead of 200-299.
         */
        int offset;

        /**
         * Every position from 0 to count - 1 counts as visible, so the zone check alone decides
         * which items are reported.
         */
        public int getFirstVisiblePosition() { return count > 0 ? 0 : -1; }

        public int getLastVisiblePosition() { return count - 1; }

        /**
         * Item p covers y from p*100 - offset to p*100 + 99 - offset, with no gap between items.
         */
        public Rect getViewRect(int position) { return new Rect(0, position * 100 - offset, 100, position * 100 + 99 - offset); }
    }

    /**
     * Observers are never kept, so nothing here signals a change; the tests call updateStatus
     * themselves.
     */
    private static class Nodes implements NodeList {
        final List<ShieldDisplayNode> nodes = new ArrayList<>();

        public int size() { return nodes.size(); }

        public ShieldDisplayNode getElement(int position) { return nodes.get(position); }

        public void addObserver(ListObserver observer) { }

        public void removeObserver(ListObserver observer) { }
    }

    /** An agent's cell of the given sections, each of the given number of rows; its nodes in order. */
    private static List<ShieldDisplayNode> cell(final String agentName, int... rowsOfSection) {
        // Each node is linked upward to its row, section, cell and owning agent, so the agent name
        // can be reached from any node.
        ShieldViewCell cell = new ShieldViewCell();
        cell.owner = new AgentInterface() {
            public String getAgentName() { return agentName; }
        };
        List<ShieldDisplayNode> nodes = new ArrayList<>();
        for (int rows : rowsOfSection) {
            ShieldSection section = new ShieldSection();
            section.cellParent = cell;
            cell.shieldSections.add(section);
            for (int r = 0; r < rows; r++) {
                ShieldRow row = new ShieldRow();
                row.sectionParent = section;
                section.shieldRows.add(row);
                ShieldDisplayNode node = new ShieldDisplayNode();
                node.rowParent = row;
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Test
    public void anAgentHearsWhereTheWatchedAgentsItemsStandInItsZoneOncePerChange() {
        ListRects rects = new ListRects();
        Nodes nodes = new Nodes();
        nodes.nodes.addAll(cell("shop", 2));
        nodes.nodes.addAll(cell("order", 3));
        // One rect per node, so positions and node indexes match.
        rects.count = nodes.size();
        // Each report is copied, so a list the manager reuses or clears later cannot change what
        // the asserts see.
        final List<ArrayList<AgentHotZoneInfo>> reports = new ArrayList<>();
        HotZoneAgentManager manager = new HotZoneAgentManager(rects);
        manager.setNodeList(nodes);
        manager.setEnabled(true);
        manager.setStatusInterface(new HotZoneStatusInterface() {
            public Set<String> getObservedAgentNames() { return new HashSet<>(Collections.singletonList("ord")); }

            // With offset 0, position 2 (200-299) lies inside 150-350 and position 3 (300-399)
            // crosses its bottom.
            public HotZoneYRange getAgentHotZoneYRange() { return new HotZoneYRange(150, 350); }

            public void onAgentHotZoneChanged(ArrayList<AgentHotZoneInfo> hotZones, ScrollDirection scrollDirection) {
                reports.add(new ArrayList<>(hotZones));
            }
        }, null);

        // The first call reports, because nothing has been reported before.
        manager.updateStatus(true);
        // Items at 0-99 (shop), 100-199 (shop), 200-299, 300-399, 400-499 (order): order's first
        // two meet the zone; its last lies below it, and shop is not watched.
        assertEquals(1, reports.size());
        assertEquals(2, reports.get(0).size());
        assertEquals("order", reports.get(0).get(0).agentName);
        assertEquals(HotZoneLocation.BT_BT, reports.get(0).get(0).location);
        assertEquals(HotZoneLocation.BT_BE, reports.get(0).get(1).location);

        // Unchanged places are not told again; a move while scrolling is told when it settles.
        manager.updateStatus(true);
        // The list is moved while the next call passes false; the asserts below show that call
        // adds no report.
        rects.offset = 120;
        manager.updateStatus(false);
        assertEquals(1, reports.size());
        // Now positions 2, 3 and 4 span 80-179, 180-279 and 280-379: all three of order's items
        // meet the zone.
        manager.updateStatus(true);
        assertEquals(2, reports.size());
        // The first item starts above the zone and ends inside it, which gives a third location
        // code, US_BT.
        assertEquals(Arrays.asList(HotZoneLocation.US_BT, HotZoneLocation.BT_BT, HotZoneLocation.BT_BE),
                Arrays.asList(reports.get(1).get(0).location, reports.get(1).get(1).location, reports.get(1).get(2).location));

        // Disabled, it reports nothing.
        manager.setEnabled(false);
        rects.offset = 0;
        // The layout changed back, so an enabled manager would have reported here.
        manager.updateStatus(true);
        assertEquals(2, reports.size());
    }

    @Test
    public void cellsAreWatchedFromTheFirstObservedCellToTheNextAndThenToTheAgentsLastCell() {
        ListRects rects = new ListRects();
        Nodes nodes = new Nodes();
        nodes.nodes.addAll(cell("shop", 2, 2, 2));
        rects.count = nodes.size();
        // Section 0 row 1 and section 1 row 0 are observed; the list is mutable because the
        // manager adds to it.
        final ArrayList<CellInfo> observed = new ArrayList<>(Arrays.asList(
                new CellInfo(0, 1, CellType.NORMAL), new CellInfo(1, 0, CellType.NORMAL)));
        final List<ArrayList<CellHotZoneInfo>> reports = new ArrayList<>();
        HotZoneItemManager manager = new HotZoneItemManager(rects);
        manager.setNodeList(nodes);
        manager.setEnabled(true);
        manager.setStatusInterface(new HotZoneItemStatusInterface() {
            public ArrayList<CellInfo> getObservedCellInfos() { return observed; }

            // The zone covers every item, since 6 items end at y 599, so only the observed cells
            // decide what is reported.
            public HotZoneYRange getItemHotZoneYRange() { return new HotZoneYRange(0, 10000); }

            public void onItemHotZoneChanged(ArrayList<CellHotZoneInfo> hotZones, ScrollDirection scrollDirection) {
                reports.add(new ArrayList<>(hotZones));
            }
        });

        manager.updateStatus(true);
        // Section 0 row 0 comes before the first observed cell; section 1 lies between the two
        // observed cells; the first match adds the agent's last cell (section 2, row 1), so
        // section 2 is watched too.
        List<String> cells = new ArrayList<>();
        for (CellHotZoneInfo info : reports.get(0)) {
            cells.add(info.cellInfo.section + "/" + info.cellInfo.row);
        }
        // Cell 0/0 is left out even though it is on screen, because it comes before the first
        // observed cell.
        assertEquals(Arrays.asList("0/1", "1/0", "1/1", "2/0", "2/1"), cells);
        // The manager appended the agent's last cell (section 2, row 1) to the caller's own list.
        assertTrue(observed.size() == 3 && observed.get(2).section == 2 && observed.get(2).row == 1);
    }
}
