package com.dianping.agentsdk.framework;

/**
 * The left and right insets of the dividers of a section's extra header and footer rows: the one
 * above each row (top divider) and the one below it.
 */
public interface SectionExtraCellDividerOffsetInterface {

    int getHeaderTopDividerLeftOffset(int section);

    int getHeaderTopDividerRightOffset(int section);

    int getFooterTopDividerLeftOffset(int section);

    int getFooterTopDividerRightOffset(int section);

    int getHeaderDividerLeftOffset(int section);

    int getHeaderDividerRightOffset(int section);

    int getFooterDividerLeftOffset(int section);

    int getFooterDividerRightOffset(int section);
}
