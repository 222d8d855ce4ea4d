package com.dianping.shield.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.dianping.agentsdk.framework.SectionCellInterface;
import com.dianping.agentsdk.sectionrecycler.section.MergeSectionDividerAdapter;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ExposedInfo;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellExposedInterface;
import com.dianping.shield.feature.CellMoveStatusInterface;
import com.dianping.shield.feature.ExposedInterface;
import com.dianping.shield.feature.MoveStatusInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Shield's exposure engine over the page's piece adapters: from the rows on screen after each
 * scroll, what each cell is told of itself and of its rows coming into sight and going, and which
 * of them count as shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExposedEngineTest {

    /** A cell of one section whose row 0 is shown when all of it is in sight, row 1 at its first pixel. */
    static class Cell implements SectionCellInterface, MoveStatusInterface, CellMoveStatusInterface,
            ExposedInterface, CellExposedInterface {
        final List<String> told = new ArrayList<>();

        public void onMoveStatusChanged(ExposeScope scope, ScrollDirection direction) { told.add("cell " + scope); }
        public void onCellMoveStatusChanged(ExposeScope scope, ScrollDirection direction, int section, int row) { told.add("row" + row + " " + scope); }
        public ExposeScope getExposeScope() { return ExposeScope.COMPLETE; }
        public void onExposed() { told.add("cell shown"); }
        public ExposeScope getCellExposeScope(int section, int row) { return row == 0 ? ExposeScope.COMPLETE : ExposeScope.PX; }
        public void onCellExposed(int section, int row) { told.add("row" + row + " shown"); }
        public int getSectionCount() { return 1; }
        public int getRowCount(int section) { return 2; }
        public int getViewType(int section, int row) { return 0; }
        public android.view.View onCreateView(ViewGroup parent, int viewType) { return null; }
        public void updateView(android.view.View view, int section, int row, ViewGroup parent) { }
    }

    static class Rows extends PieceAdapter {
        int rows;

        Rows(Context context, int rows) {
            super(context);
            this.rows = rows;
        }

        @Override
        public int getItemCountInSection(int section) {
            return rows;
        }

        @Override
        public MergeSectionDividerAdapter.BasicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void bindViewHolder(MergeSectionDividerAdapter.BasicHolder holder, int section, int position) {
        }
    }

    private static ExposedInfo onScreen(PieceAdapter adapter, int row, boolean whole) {
        ExposedInfo info = new ExposedInfo();
        info.adapter = adapter;
        info.details.section = 0;
        info.details.position = row;
        info.details.removed = whole;
        return info;
    }

    private static ArrayList<ExposedInfo> pass(ExposedInfo... infos) {
        ArrayList<ExposedInfo> list = new ArrayList<>();
        for (ExposedInfo info : infos) {
            list.add(info);
        }
        return list;
    }

    private static List<String> told(Cell cell) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> told = new ArrayList<>(cell.told);
        cell.told.clear();
        return told;
    }

    @Test
    public void rowsAndTheirCellAreToldAsTheyComeIntoSightAndGoAndShownToTheirScope() {
        Cell cell = new Cell();
        Rows adapter = new Rows(RuntimeEnvironment.getApplication(), 2);
        adapter.setSectionCell(cell);
        ExposedEngine engine = new ExposedEngine();

        // row 0 partly in sight, row 1 wholly: row 1 (PX scope) is shown, the cell only partly in
        engine.updateExposed(pass(onScreen(adapter, 0, false), onScreen(adapter, 1, true)), ScrollDirection.STATIC);
        assertEquals("[row0 PX, row1 PX, row1 COMPLETE, cell PX, row1 shown]", told(cell).toString());

        // row 0 now wholly in sight: it (COMPLETE scope) and the whole cell are shown
        engine.updateExposed(pass(onScreen(adapter, 0, true), onScreen(adapter, 1, true)), ScrollDirection.STATIC);
        assertEquals("[row0 COMPLETE, cell COMPLETE, row0 shown, cell shown]", told(cell).toString());

        // the same rows again: nothing to tell
        engine.updateExposed(pass(onScreen(adapter, 0, true), onScreen(adapter, 1, true)), ScrollDirection.STATIC);
        assertEquals("[]", told(cell).toString());

        // all scrolled away: each row and the cell go out of sight, nothing is shown
        engine.updateExposed(pass(), ScrollDirection.STATIC);
        assertEquals("[row0 PX, row0 COMPLETE, row1 PX, row1 COMPLETE, cell PX, cell COMPLETE]", told(cell).toString());
    }

    @Test
    public void aRowGoneBeforeItsPassIsToldIsNotShownAndAVanishedRowIsDropped() {
        Cell cell = new Cell();
        Rows adapter = new Rows(RuntimeEnvironment.getApplication(), 2);
        adapter.setSectionCell(cell);
        ExposedEngine engine = new ExposedEngine();

        // row 1 flies past within one frame: its move statuses are told, but it is not shown
        engine.updateExposed(pass(onScreen(adapter, 1, true)), ScrollDirection.STATIC);
        engine.updateExposed(pass(), ScrollDirection.STATIC);
        assertEquals(false, told(cell).contains("row1 shown"));

        // a row that the adapter no longer has when it leaves is dropped without a word
        engine.updateExposed(pass(onScreen(adapter, 1, false)), ScrollDirection.STATIC);
        told(cell);
        adapter.rows = 1;
        engine.updateExposed(pass(onScreen(adapter, 0, false)), ScrollDirection.STATIC);
        assertEquals("[row0 PX]", told(cell).toString());
    }
}
