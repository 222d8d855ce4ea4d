package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;

/**
 * A cell with extra header and footer rows that draws their dividers itself.
 */
public interface SectionExtraTopDividerCellInterface {

    Drawable getExtraCellDivider(int section);

    Drawable getHeaderTopDivider(int section);

    Drawable getFooterTopDivider(int section);
}
