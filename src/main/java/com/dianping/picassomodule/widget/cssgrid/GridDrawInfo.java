/*
 * Computes a CSS-grid-like layout from a GridDescription. It places items into the cells of a
 * row-by-column occupancy grid, turns pixel, percentage and weight templates into concrete track
 * sizes, and derives each item's position, size and content size, plus the separator segments
 * between cells. The constructor runs the chain in a fixed order: placement, template binding,
 * track sizing, item bounds, then lines. The order matters because each step reads arrays that the
 * step before filled. Rows whose height cannot be known without measuring content get height zero
 * and their items are flagged autoHeight; relayout takes one item's measured height and redoes
 * sizing, bounds and lines from it.
 */
package com.dianping.picassomodule.widget.cssgrid;

import java.util.Arrays;

public class GridDrawInfo implements Cloneable {
    /**
     * One entry per description item, at the same index; placement, bounds and content sizes for
     * item i are written here. Stays null when the description has no items.
     */
    public GridItemDrawInfo[] itemDrawInfos;
    /**
     * Occupancy per cell, indexed [row][column]; itemIndex holds the owning item's index plus one,
     * so 0 marks an empty cell. Each cell also carries its bottom and right separator segments.
     */
    public GridCubeInfo[][] cubes;
    /**
     * One resolved track per column and one per row, pairing the description's template with the
     * computed size in pixels.
     */
    public GridTemplateDrawInfo[] columnTemplates;
    public GridTemplateDrawInfo[] rowTemplates;

    public int itemCount = 0;
    /**
     * Stays 0 when the description sets no positive row count; placeItems then replaces it with
     * the row count it derives from the items.
     */
    public int rowCount = 0;
    public int columnCount = 0;
    public GridDescription description;
    /**
     * Set by resolveRowSizes when the unmeasured pass flags at least one item whose rows cannot be
     * sized yet; while it is false, every item's autoHeight is cleared.
     */
    private boolean hasWeightedTracks = false;

    public GridDrawInfo(GridDescription desc) {
        startCubeInfo(desc);
    }

    /**
     * A null description leaves every array unallocated, and an item list that is null or empty
     * stops before placement. columnCount is forced to at least 1, so the later guard only stops
     * on a missing item count.
     */
    private void startCubeInfo(GridDescription description) {
        this.description = description;
        if (this.description == null) {
            return;
        }

        if (this.description.items != null && this.description.items.size() > 0) {
            this.itemCount = this.description.items.size();
            this.itemDrawInfos = new GridItemDrawInfo[this.itemCount];
            for (int i = 0; i < itemCount; i++) {
                this.itemDrawInfos[i] = new GridItemDrawInfo();
            }
        }

        // Must run before the counts are read below: when named areas are present, it overwrites
        // the description's rowCount and columnCount with the area table's size, and each item's
        // row, column and spans with its area rectangle.
        computeItemSpans();

        if (this.description.columnCount > 0) {
            this.columnCount = this.description.columnCount;
        } else {
            this.columnCount = 1; // 防御性处理
        }

        // A non-positive row count leaves rowCount at 0, which makes placeItems derive the rows
        // from the items and trim the unused ones.
        if (this.description.rowCount > 0) {
            this.rowCount = this.description.rowCount;
        }

        if (this.itemCount <= 0 || this.columnCount <= 0) {
            return;
        }

        placeItems();
        createTemplateDrawInfos();
        // Passing -1, -1 selects the branch of resolveRowSizes that has no measured item height.
        resolveTrackSizes(-1, -1);
        layoutItemBounds();
        layoutLines();
    }

    /**
     * Finds each item's rectangle in the areas table by matching its areaName. A forward row-major
     * scan gives the first matching cell, taken as the top-left corner, and a backward scan gives
     * the last, taken as the bottom-right. Example: a name filling cells (1,0), (1,1), (2,0) and
     * (2,1) yields row 1, column 0, rowSpan 2, columnSpan 2. Only the two corner cells decide the
     * result.
     */
    private void computeItemSpans() {
        if (this.description.areas == null) {
            return;
        }

        int areaRow = this.description.areas.length;
        int areaColumn = this.description.areas[0].length;

        this.description.rowCount = areaRow;
        this.description.columnCount = areaColumn;

        for (int i = 0; i < itemCount; i++) {
            String areaName = this.description.items.get(i).areaName;
            int x = -1, y = -1;

            for (int row = 0; row < areaRow; row++) {
                boolean break2 = false;
                for (int column = 0; column < areaColumn; column++) {
                    if (this.description.areas[row][column].equals(areaName)) {
                        y = row;
                        x = column;
                        break2 = true;
                        break;
                    }
                }

                if (break2) {
                    break;
                }
            }

            int x2 = -1, y2 = -1;
            for (int row = areaRow - 1; row >= 0; row--) {
                boolean break2 = false;
                for (int column = areaColumn - 1; column >= 0; column--) {
                    if (this.description.areas[row][column].equals(areaName)) {
                        y2 = row;
                        x2 = column;
                        break2 = true;
                        break;
                    }
                }

                if (break2) {
                    break;
                }
            }

            // A name missing from the table, or corners out of order, makes the item fully
            // auto-placed with a column span one wider than the grid. The both-auto pass in
            // placeItems then finds that the span cannot fit, so the item stays unplaced.
            if (x < 0 || y < 0 || x2 < 0 || y2 < 0 || x > x2 || y > y2) {
                this.description.items.get(i).row = -1;
                this.description.items.get(i).column = -1;
                this.description.items.get(i).rowSpan = 1;
                this.description.items.get(i).columnSpan = this.description.columnCount+1;
                continue;
            }

            this.description.items.get(i).row = y;
            this.description.items.get(i).column = x;
            this.description.items.get(i).rowSpan = y2 - y + 1;
            this.description.items.get(i).columnSpan = x2 - x + 1;
        }
    }

    /**
     * Needs resolved track sizes and the cube grid. It sets both the visibility flag and the
     * coordinates of each bottom and right separator.
     */
    private void layoutLines() {
        layoutHorizontalLines();
        layoutVerticalLines();
    }

    /**
     * For each vertically adjacent pair of cells, decides from the separation style whether the
     * upper cell shows its bottom line. NONE gives no line, AVERAGE always draws one, AUTO draws
     * one only between two different occupied items, and AUTOINCLUDEBLANK also draws one between
     * an item and a blank. Two adjacent empty cells share index 0, so they take the same-item
     * branch.
     */
    private void layoutHorizontalLines() {
        for (int i = 0; i < this.rowCount - 1; i++) {
            for (int j = 0; j < this.columnCount; j++) {
                if (this.cubes[i][j].itemIndex == this.cubes[i+1][j].itemIndex) {
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        this.cubes[i][j].showBottomLine = false;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        this.cubes[i][j].showBottomLine = true;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        this.cubes[i][j].showBottomLine = false;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        this.cubes[i][j].showBottomLine = false;
                    }
                } else {
                    // Index 0 is an empty cell, so this branch covers an item next to a blank.
                    if (this.cubes[i][j].itemIndex <= 0 || this.cubes[i+1][j].itemIndex <= 0) {
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            this.cubes[i][j].showBottomLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            this.cubes[i][j].showBottomLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            this.cubes[i][j].showBottomLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            this.cubes[i][j].showBottomLine = true;
                        }
                    } else {
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            this.cubes[i][j].showBottomLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            this.cubes[i][j].showBottomLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            this.cubes[i][j].showBottomLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            this.cubes[i][j].showBottomLine = true;
                        }
                    }
                }
            }
        }

        // The line below row i sits at paddingTop plus rows 0..i and their gaps, minus half a gap.
        // Example: paddingTop 5, rowGap 10, row 0 of 50 gives 5 + 60 - 5 = 60, the middle of the
        // gap running from 55 to 65.
        for (int i = 0; i < this.rowCount - 1; i++) {
            float spaceY = 0.0f;
            for (int k = 0; k <= i; k++) {
                spaceY = spaceY + this.rowTemplates[k].size + this.description.rowGap;
            }
            spaceY -= this.description.rowGap / 2.0f;
            spaceY += this.description.paddingTop;
            float startX = this.description.paddingLeft;
            for (int j = 0; j < this.columnCount; j++) {
                float spaceX = 0.0f;
                // Edge columns take only half a gap, so neighbouring segments meet at gap
                // midpoints. The row of segments starts at the left padding and ends at the last
                // column's right edge. Example: paddingLeft 5, columnGap 10 and three 100-wide
                // columns give segments 5 to 110, 110 to 220 and 220 to 325.
                if (j == 0 || j == this.columnCount - 1) {
                    spaceX = this.description.columnGap / 2.0f;
                } else {
                    spaceX = this.description.columnGap;
                }
                float endX = startX + this.columnTemplates[j].size + spaceX;
                this.cubes[i][j].bottomLine.startX = startX;
                this.cubes[i][j].bottomLine.startY = spaceY;
                this.cubes[i][j].bottomLine.endX = endX;
                this.cubes[i][j].bottomLine.endY = spaceY;
                startX = endX;
            }
        }
    }

    /**
     * Mirrors layoutHorizontalLines with rows and columns swapped. It decides each cell's right
     * line against the cell to its right, using the same style rules and the same blank handling.
     */
    private void layoutVerticalLines() {
        for (int i = 0; i < this.rowCount; i++) {
            for (int j = 0; j < this.columnCount - 1; j++) {
                if (this.cubes[i][j].itemIndex == this.cubes[i][j+1].itemIndex) {
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                        this.cubes[i][j].showRightLine = false;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                        this.cubes[i][j].showRightLine = true;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                        this.cubes[i][j].showRightLine = false;
                        continue;
                    }
                    if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                        this.cubes[i][j].showRightLine = false;
                    }
                } else {
                    if (this.cubes[i][j].itemIndex <= 0 || this.cubes[i][j+1].itemIndex <= 0) {
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            this.cubes[i][j].showRightLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            this.cubes[i][j].showRightLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            this.cubes[i][j].showRightLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            this.cubes[i][j].showRightLine = true;
                        }
                    } else {
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_NONE) {
                            this.cubes[i][j].showRightLine = false;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AVERAGE) {
                            this.cubes[i][j].showRightLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTO) {
                            this.cubes[i][j].showRightLine = true;
                            continue;
                        }
                        if (this.description.separationLine.style == GridSeperationLineDescription.GridSeperationLineStyle.GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK) {
                            this.cubes[i][j].showRightLine = true;
                        }
                    }
                }
            }
        }

        // The line right of column i sits at paddingLeft plus columns 0..i and their gaps, minus
        // half a gap. Its per-row segments run downward from paddingTop, with half gaps at the
        // first and last rows. Note that cubes is indexed [row j][column i] here.
        for (int i = 0; i < this.columnCount - 1; i++) {
            float spaceX = 0.0f;
            for (int k = 0; k <= i; k++) {
                spaceX = spaceX + this.columnTemplates[k].size + this.description.columnGap;
            }
            spaceX -= this.description.columnGap / 2.0f;
            spaceX += this.description.paddingLeft;
            float startY = this.description.paddingTop;
            for (int j = 0; j < this.rowCount; j++) {
                float spaceY = 0.0f;
                if (j == 0 || j == this.rowCount - 1) {
                    spaceY = this.description.rowGap / 2.0f;
                } else {
                    spaceY = this.description.rowGap;
                }
                float endY = startY + this.rowTemplates[j].size + spaceY;
                this.cubes[j][i].rightLine.startX = spaceX;
                this.cubes[j][i].rightLine.startY = startY;
                this.cubes[j][i].rightLine.endX = spaceX;
                this.cubes[j][i].rightLine.endY = endY;
                startY = endY;
            }
        }
    }

    /**
     * Position is the padding plus every earlier track and its following gap. Size is the spanned
     * tracks plus the gaps inside the span. Example: paddingLeft 5, columnGap 10, 100-wide
     * columns, and an item at column 1 spanning 2 give x 115 and width 210.
     */
    private void layoutItems() {
        GridDescription description = this.description;
        int i = 0;
        while (i < this.itemCount) {
            GridItemDescription itemDescription = description.items.get(i);
            // Unplaced items are skipped and keep whatever bounds they held before.
            if (!this.itemDrawInfos[i].placed) {
                i++;
            } else {
                float itemX = 0.0f + description.paddingLeft;
                for (int j = 0; j < this.itemDrawInfos[i].column; j++) {
                    itemX = itemX + this.columnTemplates[j].size + description.columnGap;
                }
                float itemY = 0.0f + description.paddingTop;
                for (int j = 0; j < this.itemDrawInfos[i].row; j++) {
                    itemY = itemY + this.rowTemplates[j].size + description.rowGap;
                }
                float tracksWidth = 0.0f;
                for (int k = this.itemDrawInfos[i].column; k < this.itemDrawInfos[i].column + this.itemDrawInfos[i].columnSpan; k++) {
                    tracksWidth = tracksWidth + this.columnTemplates[k].size;
                }
                // Gaps are counted from the description's span. Placement copies that span into
                // the draw info, so the two agree for every placed item.
                float itemWidth = tracksWidth + ((itemDescription.columnSpan - 1) * description.columnGap);
                float tracksHeight = 0.0f;
                for (int m = this.itemDrawInfos[i].row; m < this.itemDrawInfos[i].row + this.itemDrawInfos[i].rowSpan; m++) {
                    tracksHeight = tracksHeight + this.rowTemplates[m].size;
                }
                float itemHeight = tracksHeight + ((itemDescription.rowSpan - 1) * description.rowGap);
                this.itemDrawInfos[i].x = itemX;
                this.itemDrawInfos[i].y = itemY;
                this.itemDrawInfos[i].width = itemWidth;
                this.itemDrawInfos[i].height = itemHeight;
                i++;
            }
        }
    }

    /**
     * Fills an occupancy table in three passes over the item list: items with both row and column,
     * then items with only one of them, then fully automatic items. Each claimed cell stores item
     * index plus one. When rowCount is 0, the table is first sized to an upper bound and trailing
     * empty rows are trimmed afterwards. Finally the table is copied into cubes.
     */
    private void placeItems() {
        int[][] tempCubes;
        int implicitRowCount = 0;
        // Upper bound for derived rows: the furthest row reached by items with an explicit row,
        // plus the row spans of all other items stacked below. Example: one item at row 0 with
        // span 2 and two auto items of span 1 gives 2 + 2 = 4 rows.
        if (this.rowCount == 0) {
            int explicitRows = 0;
            int autoPackedRows = 0;
            for (int i = 0; i < this.itemCount; i++) {
                GridItemDescription itemDescription = this.description.items.get(i);
                if (itemDescription.row >= 0) {
                    int ahh = itemDescription.row + itemDescription.rowSpan;
                    if (ahh > explicitRows) {
                        explicitRows = ahh;
                    }
                } else {
                    autoPackedRows += itemDescription.rowSpan;
                }
            }
            implicitRowCount = explicitRows + autoPackedRows;
            tempCubes = new int[implicitRowCount][this.columnCount];
            for (int row = 0; row < implicitRowCount; row++) {
                for (int column = 0; column < this.columnCount; column++) {
                    tempCubes[row][column] = 0;
                }
            }
        } else {
            tempCubes = new int[this.rowCount][this.columnCount];
            for (int row = 0; row < this.rowCount; row++) {
                for (int column = 0; column < this.columnCount; column++) {
                    tempCubes[row][column] = 0;

                }
            }
        }

        // *** Items with explicit row and column
        for (int i = 0; i < this.itemCount; i++) {
            // Explicit items go first, so that auto-placed items fill around them. Failing the
            // bounds check leaves the item unplaced rather than clipping it. Two explicit items
            // may claim the same cells, and the later one overwrites them.
            GridItemDescription itemDescription = this.description.items.get(i);
            if (itemDescription.row >= 0 && itemDescription.column >= 0) {
                if (isFree(tempCubes, itemDescription.row, itemDescription.column, itemDescription.rowSpan, itemDescription.columnSpan)) {
                    for (int row = itemDescription.row; row < itemDescription.row + itemDescription.rowSpan; row++) {
                        for (int column = itemDescription.column; column < itemDescription.column + itemDescription.columnSpan; column++) {
                            // Stores i + 1 so that 0 keeps meaning an empty cell.
                            tempCubes[row][column] = i + 1;
                        }
                    }
                    this.itemDrawInfos[i].placed = true;
                    this.itemDrawInfos[i].row = itemDescription.row;
                    this.itemDrawInfos[i].column = itemDescription.column;
                    this.itemDrawInfos[i].rowSpan = itemDescription.rowSpan;
                    this.itemDrawInfos[i].columnSpan = itemDescription.columnSpan;
                } else {
                    this.itemDrawInfos[i].placed = false;
                }
            }
        }

        // *** Auto-placed items
        for (int i = 0; i < this.itemCount; i++) {
            GridItemDescription itemDescription = this.description.items.get(i);
            if (itemDescription.row < 0 || itemDescription.column < 0) {
                // Fixed row, free column: tries columns left to right in that row and gives up
                // after the last column.
                if (itemDescription.row >= 0) {
                    // Auto-placed items with row - column auto
                    boolean bHasPosition = false;
                    int nX = 0;
                    boolean bKeepLooking = true;
                    while (bKeepLooking) {
                        if (isAreaFree(tempCubes, itemDescription.row, nX, itemDescription.rowSpan, itemDescription.columnSpan)) {
                            bHasPosition = true;
                            bKeepLooking = false;
                        } else {
                            nX++;
                            if (nX >= this.columnCount) {
                                bHasPosition = false;
                                bKeepLooking = false;
                            }
                        }
                    }

                    if (!bHasPosition) {
                        itemDrawInfos[i].placed = false;
                    } else {
                        for (int row = itemDescription.row; row < itemDescription.row + itemDescription.rowSpan; row++) {
                            for (int column = nX; column < nX + itemDescription.columnSpan; column++) {
                                tempCubes[row][column] = i + 1;
                            }
                        }
                        this.itemDrawInfos[i].placed = true;
                        this.itemDrawInfos[i].row = itemDescription.row;
                        this.itemDrawInfos[i].column = nX;
                        this.itemDrawInfos[i].rowSpan = itemDescription.rowSpan;
                        this.itemDrawInfos[i].columnSpan = itemDescription.columnSpan;
                    }
                } else if (itemDescription.column >= 0) {
                    // Auto-placed items with row auto - column
                    boolean bHasPosition = false;
                    int nY = 0;
                    boolean bKeepLooking = true;
                    // Fixed column, free row: the span must first fit within the column count.
                    // Rows are then tried top to bottom, up to the explicit row count or the
                    // implicit upper bound.
                    if (itemDescription.column + itemDescription.columnSpan <= this.columnCount) {
                        while (bKeepLooking) {
                            if (isAreaFree(tempCubes, nY, itemDescription.column, itemDescription.rowSpan, itemDescription.columnSpan)) {
                                bHasPosition = true;
                                bKeepLooking = false;
                            } else {
                                int curRowCount = this.rowCount;
                                if (curRowCount == 0) {
                                    nY++;
                                    if (nY >= implicitRowCount) {
                                        bHasPosition = false;
                                        bKeepLooking = false;
                                    }
                                } else {
                                    nY++;
                                    if (nY >= curRowCount) {
                                        bHasPosition = false;
                                        bKeepLooking = false;
                                    }
                                }
                            }
                        }
                    }
                    if (!bHasPosition) {
                        itemDrawInfos[i].placed = false;
                    } else {
                        for (int row = nY; row < nY + itemDescription.rowSpan; row++) {
                            for (int column = itemDescription.column; column < itemDescription.column + itemDescription.columnSpan; column++) {
                                tempCubes[row][column] = i + 1;
                            }
                        }
                        this.itemDrawInfos[i].placed = true;
                        this.itemDrawInfos[i].row = nY;
                        this.itemDrawInfos[i].column = itemDescription.column;
                        this.itemDrawInfos[i].rowSpan = itemDescription.rowSpan;
                        this.itemDrawInfos[i].columnSpan = itemDescription.columnSpan;
                    }
                }
            }
        }

        // *** Items with both row and column auto
        for (int i = 0; i < this.itemCount; i++) {
            GridItemDescription itemDescription = this.description.items.get(i);
            // Row-major scan: the column advances first and wraps to column 0 of the next row, so
            // the item lands in the first free rectangle read left to right, top to bottom. Items
            // are taken in list order, so earlier items claim earlier cells.
            if (itemDescription.row < 0 && itemDescription.column < 0) {
                boolean bHasPosition = false;
                int nX = 0;
                int nY = 0;
                boolean bKeepLooking = true;
                if (itemDescription.columnSpan + nX <= this.columnCount) {
                    while (bKeepLooking) {
                        if (isAreaFree(tempCubes, nY, nX, itemDescription.rowSpan, itemDescription.columnSpan)) {
                            bHasPosition = true;
                            bKeepLooking = false;
                        } else {
                            nX++;
                            if (nX >= this.columnCount) {
                                nX = 0;
                                int curRowCount = this.rowCount;
                                if (curRowCount == 0) {
                                    nY++;
                                    if (nY >= implicitRowCount) {
                                        bHasPosition = false;
                                        bKeepLooking = false;
                                    }
                                } else {
                                    nY++;
                                    if (nY >= curRowCount) {
                                        bHasPosition = false;
                                        bKeepLooking = false;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!bHasPosition) {
                    itemDrawInfos[i].placed = false;
                } else {
                    for (int row = nY; row < nY + itemDescription.rowSpan; row++) {
                        for (int column = nX; column < nX + itemDescription.columnSpan; column++) {
                            tempCubes[row][column] = i + 1;
                        }
                    }
                    this.itemDrawInfos[i].placed = true;
                    this.itemDrawInfos[i].row = nY;
                    this.itemDrawInfos[i].column = nX;
                    this.itemDrawInfos[i].rowSpan = itemDescription.rowSpan;
                    this.itemDrawInfos[i].columnSpan = itemDescription.columnSpan;
                }
            }
        }

        // Drops trailing rows that hold no item, shrinking the upper bound to the rows placement
        // actually used, but always keeps at least one row. Example: a 4-row estimate with items
        // ending in row 1 gives rowCount 2.
        if (this.rowCount == 0) {
            boolean bRemoveLastRow = true;
            while (bRemoveLastRow) {
                boolean lastRowEmpty = true;
                int column = 0;
                while (true) {
                    if (column < this.columnCount) {
                        if (tempCubes[implicitRowCount - 1][column] > 0) {
                            lastRowEmpty = false;
                            break;
                        } else {
                            column++;
                        }
                    } else {
                        break;
                    }
                }
                boolean canRemoveLastRow = lastRowEmpty;
                if (!canRemoveLastRow || (implicitRowCount - 1) <= 0) {
                    bRemoveLastRow = false;
                } else {
                    implicitRowCount--;
                }
            }
            this.rowCount = implicitRowCount;
        }

        // tempCubes has at least rowCount rows here, either the explicit count or the trimmed
        // implicit one, so the copy stays in range.
        this.cubes = new GridCubeInfo[this.rowCount][];
        for (int row = 0; row < this.rowCount; row++) {
            this.cubes[row] = new GridCubeInfo[this.columnCount];
            for (int column = 0; column < this.columnCount; column++) {
                this.cubes[row][column] = new GridCubeInfo();
                this.cubes[row][column].itemIndex = tempCubes[row][column];
            }
        }
    }

    /**
     * Bounds come first because content sizes are derived from them.
     */
    private void layoutItemBounds() {
        layoutItems();
        computeItemSizes();
    }

    /**
     * The content box is the item's bounds minus its own padding, clamped at 0. autoHeight items
     * get contentHeight 0 because their rows have no final height yet, which is the state
     * hasClippedItem reports.
     */
    private void computeItemSizes() {
        for (int i = 0; i < this.itemCount; i++) {
            if (this.itemDrawInfos[i].placed) {
                GridItemDescription itemDescription = this.description.items.get(i);
                this.itemDrawInfos[i].contentWidth = (this.itemDrawInfos[i].width - itemDescription.paddingLeft) - itemDescription.paddingRight;
                if (this.itemDrawInfos[i].contentWidth < 0.0f) {
                    this.itemDrawInfos[i].contentWidth = 0.0f;
                }
                if (this.itemDrawInfos[i].autoHeight) {
                    this.itemDrawInfos[i].contentHeight = 0.0f;
                } else {
                    this.itemDrawInfos[i].contentHeight = (this.itemDrawInfos[i].height - itemDescription.paddingTop) - itemDescription.paddingBottom;
                    if (this.itemDrawInfos[i].contentHeight < 0.0f) {
                        this.itemDrawInfos[i].contentHeight = 0.0f;
                    }
                }
            }
        }
    }

    /**
     * Columns never depend on item content, so only the row pass receives the measured item.
     */
    private void resolveTrackSizes(int requestedItemIndex, float requestedHeight) {
        resolveColumnSizes();
        resolveRowSizes(requestedItemIndex, requestedHeight);
    }

    /**
     * Example: width 360, padding 10 on each side, columnGap 10 and three columns (pixel 80, 25
     * percent, weight 1) give gridWidth 320, percentUnit 3.2, a percent column of 80, and
     * weightUnit (320 - 80 - 80) / 1 = 160.
     */
    private void resolveColumnSizes() {
        float totalPixels = 0.0f;
        float totalPercent = 0.0f;
        float totalWeight = 0.0f;
        float calculatedWidth = this.description.width;
        float pixelUnit = 0.0f;
        float percentUnit = 0.0f;
        float weightUnit = 0.0f;

        // Space left for tracks after the horizontal padding and the columnCount - 1 gaps.
        float gridWidth = ((calculatedWidth - this.description.paddingLeft) - this.description.paddingRight) - ((this.columnCount - 1) * this.description.columnGap);

        for (int i = 0; i < this.columnCount; i++) {
            if (this.columnTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                totalPixels += this.columnTemplates[i].template.pixel;
            } else if (this.columnTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                totalPercent += this.columnTemplates[i].template.percentage;
            } else if (this.columnTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                totalWeight += this.columnTemplates[i].template.weight;
            }
        }

        pixelUnit = 1.0f;
        percentUnit = gridWidth / 100.0f;
        // Weights share whatever the pixel and percent columns leave; with no weight columns the
        // unit is 0.
        weightUnit = totalWeight > 0.0f ? (gridWidth - totalPixels - (totalPercent * percentUnit)) / totalWeight : 0.0f;

        for (int j = 0; j < this.columnCount; j++) {
            if (this.columnTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                this.columnTemplates[j].size = this.columnTemplates[j].template.pixel * pixelUnit;
            } else if (this.columnTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                this.columnTemplates[j].size = this.columnTemplates[j].template.percentage * percentUnit;
            } else if (this.columnTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                this.columnTemplates[j].size = this.columnTemplates[j].template.weight * weightUnit;
            }
        }
    }

    /**
     * Chooses one of three ways to find the percent and weight units. With a fixed grid height,
     * rows are sized like columns. With a measured item, the units are solved so that the item's
     * spanned rows fit its height. Otherwise no height is known, so weight rows become 0 and the
     * items that need them are flagged autoHeight. The resolved units are then applied to every
     * row.
     */
    private void resolveRowSizes(int requestedItemIndex, float requestedHeight) {
        float totalPixels = 0.0f;
        float totalPercent = 0.0f;
        float totalWeight = 0.0f;
        float percentUnit = 0.0f;
        float weightUnit = 0.0f;

        for (int i = 0; i < this.rowCount; i++) {
            if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                totalPixels += this.rowTemplates[i].template.pixel;
            } else if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                totalPercent += this.rowTemplates[i].template.percentage;
            } else if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                totalWeight += this.rowTemplates[i].template.weight;
            }
        }

        if (this.description.height > 0.0f) {
            this.hasWeightedTracks = false;
            float gridHeight = ((this.description.height - this.description.paddingTop) - this.description.paddingBottom) - ((this.rowCount - 1) * this.description.rowGap);
            percentUnit = gridHeight / 100.0f;
            if (totalWeight > 0.0f) {
                weightUnit = (gridHeight - totalPixels - (totalPercent * percentUnit)) / totalWeight;
            }
        } else if (requestedItemIndex != -1 || requestedHeight != -1.0f) {
            this.hasWeightedTracks = false;

            if (requestedItemIndex < 0 || requestedItemIndex >= this.description.items.size() || !(requestedHeight > 0.0f)) {
                return;
            }

            int startRow = this.itemDrawInfos[requestedItemIndex].row;
            int rowSpan = this.itemDrawInfos[requestedItemIndex].rowSpan;
            GridItemDescription itemDescription = this.description.items.get(requestedItemIndex);
            // Converts the measured content height into the height the item's rows must add up to:
            // add the item's vertical padding and subtract the gaps inside the span.
            float specifiedHeight = ((requestedHeight + itemDescription.paddingTop) + itemDescription.paddingBottom) - ((rowSpan - 1) * this.description.rowGap);
            float percentWeightSum = 0.0f;
            float weightWeightSum = 0.0f;
            float linearWeightSum = 0.0f;

            if (startRow >= 0 && rowSpan > 0) {
                for (int k = startRow; k < startRow + rowSpan; k++) {
                    if (this.rowTemplates[k].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                        weightWeightSum += this.rowTemplates[k].template.pixel;
                    } else if (this.rowTemplates[k].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                        percentWeightSum += this.rowTemplates[k].template.percentage;
                    } else if (this.rowTemplates[k].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                        linearWeightSum += this.rowTemplates[k].template.weight;
                    }
                }

                // Only percent and pixel rows in the span: the whole grid height follows from the
                // percent share. Example: an item spanning one 50 percent row with specifiedHeight
                // 100 gives gridHeight 200 and percentUnit 2, so that row is 100. Weight rows
                // elsewhere share what remains of 200.
                if (linearWeightSum == 0.0f && percentWeightSum > 0.0f) {
                    float gridHeight = ((specifiedHeight - weightWeightSum) * 100.0f) / percentWeightSum;
                    percentUnit = gridHeight / 100.0f;
                    if (totalWeight > 0.0f) {
                        weightUnit = (gridHeight * (1.0f - (totalPercent / 100.0f))) - totalPixels;
                        weightUnit /= totalWeight;
                    }
                } else if (linearWeightSum <= 0.0f || percentWeightSum != 0.0f) {
                    if (linearWeightSum > 0.0f && percentWeightSum > 0.0f) {
                        float weightStartSum = (specifiedHeight - weightWeightSum) * totalWeight + (totalPixels * linearWeightSum);
                        weightStartSum /= ((1.0f - (totalPercent / 100.0f)) * linearWeightSum) + ((totalWeight * percentWeightSum) / 100.0f);
                        percentUnit = weightStartSum / 100.0f;
                        weightUnit = (specifiedHeight - weightWeightSum) - ((percentWeightSum * weightStartSum) / 100.0f);
                        weightUnit = weightUnit / linearWeightSum;
                    }
                } else {
                    // Only weight and pixel rows in the span. Example: the item's row has weight 1
                    // and another row is 50 percent, with specifiedHeight 100. weightUnit is 100,
                    // and percentUnit is (0 + 100) / 0.5 / 100 = 2, so the percent row is also
                    // 100, which is half the grid.
                    weightUnit = (specifiedHeight - weightWeightSum) / linearWeightSum;
                    percentUnit = (totalPixels + totalWeight * weightUnit) / (1.0f - (totalPercent / 100.0f)) / 100.0f;
                }
            }
        } else {
            // No height is known. The flags below record which row styles appear inside any item's
            // recorded span.
            boolean hasPixelRow = false;
            boolean hasPercentRow = false;
            boolean hasWeightRow = false;
            float weightHeightSum = 1.0f;

            for (int i = 0; i < this.itemCount; i++) {
                int startRow = this.itemDrawInfos[i].row;
                int rowSpan = this.itemDrawInfos[i].rowSpan;

                for (int j = startRow; j < startRow + rowSpan; j++) {
                    if (this.rowTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                        hasPixelRow = true;
                        break;
                    }
                }

                for (int j = startRow; j < startRow + rowSpan; j++) {
                    if (this.rowTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                        hasPercentRow = true;
                        break;
                    }
                }

                for (int j = startRow; j < startRow + rowSpan; j++) {
                    if (this.rowTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                        hasWeightRow = true;
                        break;
                    }
                }
            }

            boolean isWeightSpillAccepted = false;
            // reset per item, so it marks only the item being checked
            boolean isItemWeightSpillAccepted = false;

            // An item is auto-height when its span reaches a weight row, or reaches a percent row
            // while the grid has weight rows or no pixel rows. Those rows cannot be sized until
            // the item's content is measured.
            for (int i = 0; i < this.itemCount; i++) {
                isItemWeightSpillAccepted = false;
                int startRow = this.itemDrawInfos[i].row;
                int rowSpan = this.itemDrawInfos[i].rowSpan;

                for (int j = startRow; j < startRow + rowSpan; j++) {
                    if (this.rowTemplates[j].template.style != GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                        if (this.rowTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                            isItemWeightSpillAccepted = true;
                            break;
                        } else if (this.rowTemplates[j].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE && (hasWeightRow || !hasPixelRow)) {
                            isItemWeightSpillAccepted = true;
                            break;
                        }
                    }
                }

                isWeightSpillAccepted |= isItemWeightSpillAccepted;
                this.itemDrawInfos[i].autoHeight = isItemWeightSpillAccepted;
            }

            this.hasWeightedTracks = isWeightSpillAccepted;

            // Percent rows can still be sized when only pixel and percent rows are involved: the
            // pixel total is taken as the non-percent share. Example: a 60 pixel row and a 40
            // percent row give percentUnit 60 / 0.6 / 100 = 1, so the percent row is 40 of a 100
            // total.
            if (!isWeightSpillAccepted && hasPixelRow && hasPercentRow) {
                weightHeightSum = 1.0f - (totalPercent / 100.0f);
                weightHeightSum = totalPixels / weightHeightSum;
                weightHeightSum /= 100.0f;
                percentUnit = weightHeightSum;
            }

            // Weight rows are 0 tall until a measured relayout.
            weightUnit = 0.0f;
        }

        // Apply the resolved units to every row
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PIXEL) {
                this.rowTemplates[i].size = this.rowTemplates[i].template.pixel * 1.0f;
            } else if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_PERCENTAGE) {
                this.rowTemplates[i].size = this.rowTemplates[i].template.percentage * percentUnit;
            } else if (this.rowTemplates[i].template.style == GridTemplateDescription.GridTemplateStyle.GRID_TEMPLATE_STYLE_WEIGHT) {
                this.rowTemplates[i].size = this.rowTemplates[i].template.weight * weightUnit;
            }
        }

        // Only the unmeasured branch can leave hasWeightedTracks true; every other path that
        // reaches here clears all autoHeight flags.
        if (!this.hasWeightedTracks) {
            for (int i = 0; i < this.itemCount; i++) {
                this.itemDrawInfos[i].autoHeight = false;
            }
        }
    }

    /**
     * Runs after placeItems because rowCount may only be known then. Tracks beyond the
     * description's template lists get a GridTemplateDrawInfo with no template assigned from the
     * description.
     */
    private void createTemplateDrawInfos() {
        this.columnTemplates = new GridTemplateDrawInfo[this.columnCount];
        this.rowTemplates = new GridTemplateDrawInfo[this.rowCount];

        for (int i = 0; i < this.columnCount; i++) {
            this.columnTemplates[i] = new GridTemplateDrawInfo();
            if (i < this.description.columnTemplates.size()) {
                this.columnTemplates[i].template = this.description.columnTemplates.get(i);
            }
        }

        for (int i = 0; i < this.rowCount; i++) {
            this.rowTemplates[i] = new GridTemplateDrawInfo();
            if (i < this.description.rowTemplates.size()) {
                this.rowTemplates[i].template = this.description.rowTemplates.get(i);
            }
        }
    }


    /**
     * The description is cloned and the four arrays are new arrays, but Arrays.copyOf copies
     * element references. The item draw infos, template draw infos and cube rows are therefore
     * shared with the original, and layout work on either copy writes into the same element
     * objects. If cloning throws, it prints the exception and returns null.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
            GridDrawInfo gridDrawInfo = (GridDrawInfo)o;
            if (this.description != null)
            {
                gridDrawInfo.description = (GridDescription)description.clone();
            }
            if (this.cubes != null)
            {
                gridDrawInfo.cubes = Arrays.copyOf(cubes, cubes.length);
            }
            if(this.columnTemplates != null)
            {
                gridDrawInfo.columnTemplates = Arrays.copyOf(columnTemplates, columnTemplates.length);
            }
            if(this.rowTemplates != null)
            {
                gridDrawInfo.rowTemplates = Arrays.copyOf(rowTemplates, rowTemplates.length);
            }
            if(this.itemDrawInfos != null)
            {
                gridDrawInfo.itemDrawInfos = Arrays.copyOf(itemDrawInfos, itemDrawInfos.length);
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
        return o;
    }

    /**
     * Tracks plus rowCount - 1 gaps plus vertical padding. Example: rows 50 and 60, rowGap 10 and
     * padding 5 on top and bottom give 130.
     */
    public float getTotalHeight(){
        float height = 0;
        for (int i = 0; i < rowCount; i++ ){
            height += rowTemplates[i].size;
        }
        for (int i = 0; i < rowCount - 1; i++){
            height += this.description.rowGap;
        }

        height += (this.description.paddingTop + this.description.paddingBottom);
        return height;
    }

    /**
     * Tracks plus columnCount - 1 gaps plus horizontal padding, matching the space that
     * resolveColumnSizes divided up.
     */
    public float getTotalWidth(){
        float width = 0;
        for (int i = 0; i < columnCount; i++ ){
            width += columnTemplates[i].size;
        }
        for (int i = 0; i < columnCount - 1; i++){
            width += this.description.columnGap;
        }
        width += (this.description.paddingLeft + this.description.paddingRight);
        return width;
    }

    /**
     * True when any auto-height item still has less than 1 pixel of content height, which
     * computeItemSizes guarantees for every auto-height item after an unmeasured pass.
     */
    public boolean hasClippedItem() {
        if (this.itemDrawInfos != null && this.itemDrawInfos.length > 0) {
            for (GridItemDrawInfo itemDrawInfo : this.itemDrawInfos) {
                if (itemDrawInfo.contentHeight < 1.0f && itemDrawInfo.autoHeight) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Re-sizes the rows using itemIndex's measured content height, then redoes bounds and lines in
     * the same order as the constructor. Placement and templates are reused unchanged.
     */
    public void relayout(int itemIndex, float constraintSize) {
        resolveTrackSizes(itemIndex, constraintSize);
        layoutItemBounds();
        layoutLines();
    }

    // Only checks that the area lies inside the grid; occupancy is ignored.
    private boolean isFree(int[][] tempCubes, int rowIndex, int columnIndex, int rowCount, int columnCount) {
        boolean isFree = true;
        for (int i = rowIndex; i < rowIndex + rowCount; i++) {
            for (int j = columnIndex; j < columnIndex + columnCount; j++) {
                // Column bounds use row 0's length, since every row of tempCubes has columnCount
                // entries.
                if (i >= tempCubes.length || j >= tempCubes[0].length) {
                    isFree = false;
                }
            }
        }
        return isFree;
    }

    /**
     * An area is free only if each of its cells lies inside the table and is still 0.
     */
    private boolean isAreaFree(int[][] tempCubes, int rowIndex, int columnIndex, int rowCount, int columnCount) {
        boolean isFree = true;
        for (int i = rowIndex; i < rowIndex + rowCount; i++) {
            for (int j = columnIndex; j < columnIndex + columnCount; j++) {
                if (i >= tempCubes.length || j >= tempCubes[0].length || tempCubes[i][j] > 0) {
                    isFree = false;
                }
            }
        }
        return isFree;
    }
}
