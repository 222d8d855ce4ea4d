package com.dianping.shield.node.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dianping.shield.node.DividerThemePackage;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.cellnode.ShieldRow;
import com.dianping.shield.node.cellnode.ShieldSection;
import com.dianping.shield.node.cellnode.ShieldViewCell;
import com.dianping.shield.node.processor.impl.divider.FooterGapProcessor;
import com.dianping.shield.node.processor.impl.divider.HeaderGapProcessor;
import com.dianping.shield.node.processor.impl.divider.SectionDividerShowTypeProcessor;
import com.dianping.shield.node.useritem.DividerStyle;
import com.meituan.android.common.horn2.HornConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Shield's divider processors: what each display node shows above its section's first row and
 * below its last, and which row dividers its section keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DividerProcessorTest {

    /** A section of the given number of rows in a cell; one display node a row. */
    private static List<ShieldDisplayNode> section(ShieldViewCell cell, int rows) {
        ShieldSection section = new ShieldSection();
        section.cellParent = cell;
        cell.shieldSections.add(section);
        List<ShieldDisplayNode> nodes = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            ShieldRow row = new ShieldRow();
            row.sectionParent = section;
            section.shieldRows.add(row);
            ShieldDisplayNode node = new ShieldDisplayNode();
            node.rowParent = row;
            nodes.add(node);
        }
        return nodes;
    }

    @Test
    public void gapsComeFromTheSectionThenTheCellThenTheThemeAndTheHeaderViewOnlyUnderItsSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        DividerThemePackage theme = new DividerThemePackage();
        theme.defaultHeaderGap = 15;
        theme.defaultFooterGap = 25;
        theme.defaultDivider = new ColorDrawable(0xffcccccc);
        HeaderGapProcessor header = new HeaderGapProcessor(context, theme);
        FooterGapProcessor footer = new FooterGapProcessor(context, theme);

        ShieldViewCell cell = new ShieldViewCell();
        List<ShieldDisplayNode> nodes = section(cell, 3);
        ShieldSection section = nodes.get(0).rowParent.sectionParent;
        for (ShieldDisplayNode node : nodes) {
            header.process(node);
            footer.process(node);
        }
        // Nothing set: the theme's gaps and its general divider, on the first and last rows only.
        assertEquals(15, nodes.get(0).dividerConfigInfo.headerGap);
        assertSame(theme.defaultDivider, nodes.get(0).dividerConfigInfo.headerDivider);
        assertEquals(0, nodes.get(0).dividerConfigInfo.footerGap);
        assertNull(nodes.get(1).dividerConfigInfo.headerDivider);
        assertEquals(25, nodes.get(2).dividerConfigInfo.footerGap);

        // A cell gap of 0 counts; a section's height wins over it, and its divider over the cell's.
        cell.headerGap = 0;
        cell.footerGap = 0;
        section.footerHeight = 40;
        ColorDrawable cellDivider = new ColorDrawable(0xff000000);
        cell.footerDivider = cellDivider;
        header.process(nodes.get(0));
        footer.process(nodes.get(2));
        assertEquals(0, nodes.get(0).dividerConfigInfo.headerGap);
        assertEquals(40, nodes.get(2).dividerConfigInfo.footerGap);
        assertSame(cellDivider, nodes.get(2).dividerConfigInfo.footerDivider);

        // A header view replaces the gap only where Shield's Horn config turns headerFooterView on.
        View headerView = new View(context);
        section.headerView = headerView;
        header.process(nodes.get(0));
        assertNull(nodes.get(0).dividerConfigInfo.headerView);
        HornConfigs.put("shield_config", "{\"headerFooterView\":true}");
        header.process(nodes.get(0));
        assertSame(headerView, nodes.get(0).dividerConfigInfo.headerView);

        // A lone row is its section's first and last: it gets both.
        List<ShieldDisplayNode> single = section(cell, 1);
        header.process(single.get(0));
        footer.process(single.get(0));
        assertEquals(0, single.get(0).dividerConfigInfo.headerGap);
        assertEquals(0, single.get(0).dividerConfigInfo.footerGap);
    }

    @Test
    public void aSectionsShowTypeTurnsItsRowDividersOff() {
        SectionDividerShowTypeProcessor processor = new SectionDividerShowTypeProcessor();
        ShieldViewCell cell = new ShieldViewCell();

        List<ShieldDisplayNode> middle = section(cell, 3);
        middle.get(0).rowParent.sectionParent.dividerShowType = DividerStyle.ShowType.MIDDLE;
        List<ShieldDisplayNode> topBottom = section(cell, 3);
        topBottom.get(0).rowParent.sectionParent.dividerShowType = DividerStyle.ShowType.TOP_BOTTOM;
        List<ShieldDisplayNode> none = section(cell, 1);
        none.get(0).rowParent.sectionParent.dividerShowType = DividerStyle.ShowType.NONE;
        for (List<ShieldDisplayNode> nodes : java.util.Arrays.asList(middle, topBottom, none)) {
            for (ShieldDisplayNode node : nodes) {
                assertFalse(processor.process(node));
            }
        }

        // MIDDLE: no top divider on the first row, no bottom one on the last.
        assertFalse(middle.get(0).rowParent.topDividerShown);
        assertTrue(middle.get(0).rowParent.bottomDividerShown);
        assertTrue(middle.get(1).rowParent.topDividerShown && middle.get(1).rowParent.bottomDividerShown);
        assertFalse(middle.get(2).rowParent.bottomDividerShown);
        // TOP_BOTTOM: every top divider, and a bottom one on the last row only.
        assertTrue(topBottom.get(0).rowParent.topDividerShown);
        assertFalse(topBottom.get(0).rowParent.bottomDividerShown);
        assertFalse(topBottom.get(1).rowParent.bottomDividerShown);
        assertTrue(topBottom.get(2).rowParent.bottomDividerShown);
        // NONE: neither.
        assertFalse(none.get(0).rowParent.topDividerShown || none.get(0).rowParent.bottomDividerShown);
    }
}
