/*
 * Checks GridDrawInfo's layout of a GridDescription. It covers how pixel, percentage and weight
 * column tracks divide the width left after the gaps. It checks that items with no row or column
 * are placed left to right in the first row. It also checks that only items on a weight row take
 * their height from content.
 */
package com.dianping.picassomodule.widget.cssgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The grid layout: pixel, percentage and weight columns share the width, and items with no cell
 * are placed in the next free ones.
 */
public class GridDrawInfoTest {

    /**
     * Builds a track whose one value fills pixel, percentage and weight alike, so whichever field
     * the style reads sees the same number.
     */
    private static GridTemplateDescription track(GridTemplateDescription.GridTemplateStyle style, float value) {
        GridTemplateDescription t = new GridTemplateDescription();
        t.style = style;
        t.pixel = value;
        t.percentage = value;
        t.weight = value;
        return t;
    }

    @Test
    public void sizesTracksAndPlacesAutoItemsInOrder() {
        GridDescription grid = new GridDescription();
        grid.width = 330;
        grid.columnGap = 10;
        grid.columnCount = 3;
        grid.rowCount = 1;
        grid.columnTemplates = Arrays.asList(
                track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, 100),
                track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE, 20),
                track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, 1));
        grid.rowTemplates = Arrays.asList(track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, 40));
        grid.separationLine = new GridSeperationLineDescription();
        grid.separationLine.style = GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE;
        grid.items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            grid.items.add(new GridItemDescription());
        }

        GridDrawInfo info = new GridDrawInfo(grid);

        // A width of 330 with two gaps of 10 leaves 310 for tracks, and 20% of 310 is 62.
        assertEquals(62f, info.columnTemplates[1].size, 0.01f);
        // The weight column takes what is left: 310 - 100 - 62 = 148.
        assertEquals(148f, info.columnTemplates[2].size, 0.01f);
        for (int i = 0; i < 3; i++) {
            assertTrue(info.itemDrawInfos[i].placed);
            assertEquals(0, info.itemDrawInfos[i].row);
            assertEquals(i, info.itemDrawInfos[i].column);
        }
        // The third item starts after two columns and their gaps: 100 + 10 + 62 + 10 = 182.
        assertEquals(182f, info.itemDrawInfos[2].x, 0.01f);
        assertEquals(148f, info.itemDrawInfos[2].width, 0.01f);
        // 100 + 62 + 148 plus two gaps of 10 gives back the full 330, and the single pixel row
        // gives a height of 40.
        assertEquals(330f, info.getTotalWidth(), 0.01f);
        assertEquals(40f, info.getTotalHeight(), 0.01f);
    }
    @Test
    public void onlyItemsOverAWeightRowWaitForTheirHeight() {
        GridDescription grid = new GridDescription();
        grid.width = 100;
        grid.columnCount = 1;
        grid.rowCount = 2;
        grid.columnTemplates = Arrays.asList(track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, 1));
        grid.rowTemplates = Arrays.asList(
                track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT, 1),
                track(GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL, 40));
        grid.separationLine = new GridSeperationLineDescription();
        grid.separationLine.style = GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE;
        grid.items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            GridItemDescription item = new GridItemDescription();
            // Both items name their row and column, so no auto placement takes part here.
            item.row = i;
            item.column = 0;
            grid.items.add(item);
        }

        GridDrawInfo info = new GridDrawInfo(grid);

        // Item 0 sits on the weight row, which has no fixed size, so its height waits on content.
        // Item 1's pixel row gives it a content height of 40 straight away.
        assertTrue(info.itemDrawInfos[0].autoHeight);
        assertFalse(info.itemDrawInfos[1].autoHeight);
        assertEquals(40f, info.itemDrawInfos[1].contentHeight, 0.01f);
    }
}
