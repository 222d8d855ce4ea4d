/*
 * Checks two wrappers around a hand-made PieceAdapter under Robolectric. ExtraCellPieceAdapter is
 * given a cell with rows {2, 1} and an extra cell with one header and one footer, and the test
 * reads back counts, cell types, view types, holders, binding, ids, clicks, stickiness and divider
 * rects. FinalPieceAdapter is given a cell with empty sections and a GroupManager whose answers
 * the test flips, and the test checks which next and previous links it passes through.
 */
package com.dianping.agentsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.framework.SectionExtraCellInterface;
import com.dianping.agentsdk.manager.GroupManager;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.CellType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent SDK's piece adapters: a cell's sections and rows, with the extra header and footer
 * rows its cell adds, laid out as one list; and how the sections at a group's ends link on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PieceAdapterRowsTest {

    /** A cell's adapter: rows[s] rows in section s, view type s, binding records "s:r". */
    static class RowsAdapter extends PieceAdapter {
        /**
         * Section sizes; an entry of 0 gives an empty section.
         */
        final int[] rows;
        final List<String> bound = new ArrayList<>();
        /**
         * Returned for every position, so a test changes the links by assigning these fields.
         */
        LinkType.Next next;
        LinkType.Previous previous;

        RowsAdapter(Context context, int... rows) {
            super(context);
            this.rows = rows;
        }

        @Override
        public int getSectionCount() {
            return rows.length;
        }

        @Override
        public int getItemCountInSection(int section) {
            return rows[section];
        }

        @Override
        public int getItemViewType(int section, int position) {
            return section;
        }

        /**
         * The text carries the cell's own view type, so a holder shows which cell type it was
         * created for.
         */
        @Override
        public MergeSectionDividerAdapter.BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setText("row type " + viewType);
            return new MergeSectionDividerAdapter.BasicHolder(view);
        }

        @Override
        public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
            bound.add(section + ":" + position);
        }

        @Override
        public LinkType.Next getNextLink(int position) {
            return next;
        }

        @Override
        public LinkType.Previous getPreviousLink(int position) {
            return previous;
        }
    }

    /** A header above section 0 and a footer below section 1, one view type each. */
    static class HeaderFooter implements SectionExtraCellInterface {
        /**
         * Records each update, so binding shows which extra rows were reached.
         */
        final List<String> updated = new ArrayList<>();

        public boolean hasHeaderForSection(int section) { return section == 0; }
        public boolean hasFooterForSection(int section) { return section == 1; }
        public int getHeaderViewType(int section) { return 0; }
        public int getFooterViewType(int section) { return 0; }
        public int getHeaderViewTypeCount() { return 1; }
        public int getFooterViewTypeCount() { return 1; }
        public View onCreateHeaderView(ViewGroup parent, int viewType) { return new TextView(parent.getContext()); }
        public View onCreateFooterView(ViewGroup parent, int viewType) { return new FrameLayout(parent.getContext()); }
        public void updateHeaderView(View view, int section, ViewGroup parent) { updated.add("header " + section); }
        public void updateFooterView(View view, int section, ViewGroup parent) { updated.add("footer " + section); }
        /**
         * Negative here and positive on the footer, to cover both divider cases below.
         */
        public float getHeaderDividerOffset(int section) { return -1; }
        public float getFooterDividerOffset(int section) { return 10; }
        public boolean isHeaderFloatable(int section) { return false; }
        public boolean isHeaderSticky(int section) { return true; }
        public boolean isFooterSticky(int section) { return false; }
    }

    @Test
    public void extraHeaderAndFooterRowsJoinTheSectionsAndTheListMapsOntoThem() {
        Context context = RuntimeEnvironment.getApplication();
        RowsAdapter cell = new RowsAdapter(context, 2, 1);
        HeaderFooter extra = new HeaderFooter();
        ExtraCellPieceAdapter adapter = new ExtraCellPieceAdapter(context, cell, extra);
        FrameLayout parent = new FrameLayout(context);

        // section 0: header + 2 rows; section 1: 1 row + footer
        assertEquals(3, adapter.getItemCount(0));
        assertEquals(2, adapter.getItemCount(1));
        // 3 + 2 = 5 rows across both sections.
        assertEquals(5, adapter.getItemCount());
        assertEquals(CellType.HEADER, adapter.getCellType(0, 0));
        assertEquals(CellType.NORMAL, adapter.getCellType(0, 2));
        assertEquals(CellType.FOOTER, adapter.getCellType(1, 1));

        // list view types: header types, then footer types, then the cell's own shifted past both
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // Positions are header, rows 0:0 and 0:1, row 1:0, footer; header type 0 stays 0, footer
        // type 0 becomes 1, and cell types 0 and 1 become 2 and 3.
        assertEquals("[0, 2, 2, 3, 1]", java.util.Arrays.toString(types));
        // These expectations follow the view-type numbering above: 0 is the header type, 1 the
        // footer type and 2 the first cell type.
        assertEquals(CellType.HEADER, adapter.getCellTypeByPosition(0));
        assertEquals(CellType.FOOTER, adapter.getCellTypeByPosition(1));
        assertEquals(CellType.NORMAL, adapter.getCellTypeByPosition(2));
        assertEquals(TextView.class, adapter.onCreateViewHolder(parent, 0).itemView.getClass());
        assertEquals(FrameLayout.class, adapter.onCreateViewHolder(parent, 1).itemView.getClass());
        // List type 3 minus the two extra types gives the cell's type 1.
        assertEquals("row type 1", ((TextView) adapter.onCreateViewHolder(parent, 3).itemView).getText().toString());

        // binding each list position reaches the cell's own row, or the extra cell for its rows
        for (int i = 0; i < 5; i++) {
            MergeSectionDividerAdapter.BasicHolder holder = adapter.onCreateViewHolder(parent, types[i]);
            adapter.onBindViewHolder(holder, i);
        }
        // The header does not shift the cell's indices: list position 1 binds cell row 0:0.
        assertEquals("[0:0, 0:1, 1:0]", cell.bound.toString());
        assertEquals("[header 0, footer 1]", extra.updated.toString());

        // ids: header and footer take 2s and 2s+1, the cell's rows come after all of them
        assertEquals(0, adapter.getItemId(0, 0));
        assertEquals(3, adapter.getItemId(1, 1));
        // Row (0, 2) is cell row 0:1, index 1 among all cell rows, and 4 is two ids for each of
        // the two sections; (1, 0) is index 2, giving 2 + 4.
        assertEquals(1 + 4, adapter.getItemId(0, 2));
        assertEquals(2 + 4, adapter.getItemId(1, 0));

        // extra rows are neither clicked nor selected; a negative header offset draws no divider
        assertFalse(adapter.isClickable(0, 0));
        assertFalse(adapter.isSelectable(1, 1));
        assertEquals(true, adapter.isClickable(0, 1));
        // Stickiness comes from the extra cell's isHeaderSticky.
        assertEquals(true, adapter.isSticky(0, 0));
        assertEquals(null, adapter.getDividerRect(0, 0));
        // The footer's offset of 10 becomes the rect's left edge.
        assertEquals(10, adapter.getDividerRect(1, 1).left);
    }

    @Test
    public void aGroupsEndsKeepTheirSectionsApartUnlessTheCellLinksAcrossGroups() {
        Context context = RuntimeEnvironment.getApplication();
        // Sections 1 and 3 are empty, so the first and last sections with rows are 0 and 2.
        RowsAdapter cell = new RowsAdapter(context, 1, 0, 2, 0);
        // An array so the anonymous GroupManager reads values the test changes later.
        final boolean[] firstAndLast = {true, true};
        GroupManager groups = new GroupManager() {
            @Override
            public boolean isFirstInGroup(PieceAdapter adapter) {
                return firstAndLast[0];
            }

            @Override
            public boolean isLastInGroup(PieceAdapter adapter) {
                return firstAndLast[1];
            }
        };
        // Both flags start true: the cell is alone in its group.
        FinalPieceAdapter adapter = new FinalPieceAdapter(context, cell, groups);

        cell.next = LinkType.Next.LINK_TO_NEXT;
        cell.previous = LinkType.Previous.LINK_TO_PREVIOUS;
        // section 2 is the last with rows (3 is empty), section 0 the first
        assertEquals(LinkType.Next.DISABLE_LINK_TO_NEXT, adapter.getNextLink(2));
        assertEquals(LinkType.Next.LINK_TO_NEXT, adapter.getNextLink(0));
        assertEquals(LinkType.Previous.DISABLE_LINK_TO_PREVIOUS, adapter.getPreviousLink(0));
        assertEquals(LinkType.Previous.LINK_TO_PREVIOUS, adapter.getPreviousLink(2));

        cell.next = LinkType.Next.LINK_UNSAFE_BETWEEN_GROUP;
        // This value passes through unchanged even at the group's end.
        assertSame(LinkType.Next.LINK_UNSAFE_BETWEEN_GROUP, adapter.getNextLink(2));

        // inside a group, the first section links back unless the cell disabled or left it default
        firstAndLast[0] = false;
        // With the cell no longer first, section 0 keeps the cell's LINK_TO_PREVIOUS.
        assertEquals(LinkType.Previous.LINK_TO_PREVIOUS, adapter.getPreviousLink(0));
        cell.previous = LinkType.Previous.DEFAULT;
        assertEquals(LinkType.Previous.DEFAULT, adapter.getPreviousLink(0));
        cell.previous = null;
        // Unlike DEFAULT, a null link from the cell becomes LINK_TO_PREVIOUS.
        assertEquals(LinkType.Previous.LINK_TO_PREVIOUS, adapter.getPreviousLink(0));
    }
}
