/*
 * A process-wide holder for UI debug view options (counts, sizes, sort order, modes, overlay texts
 * and on/off flags), read and written through plain getters and setters. getInstance creates the
 * single instance lazily with double-checked locking on the volatile instance field. Setters store
 * values as given with no range checks. The option fields are neither volatile nor synchronized,
 * so callers on different threads need their own coordination. Unset int options read as 0 and
 * overlay texts as null, while header, footer and animation start enabled.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;

public class UIViewDebugOptions {
    /**
     * Environment index constants 0, 1 and 2 for online, stage and test; nothing in this class
     * reads them.
     */
    public static final int ENV_ONLINE = 0;
    public static final int ENV_STAGE = 1;
    public static final int ENV_TEST = 2;

    /**
     * volatile makes a fully constructed instance visible to threads that skip the lock on the
     * fast path.
     */
    private static volatile UIViewDebugOptions instance = null;

    /**
     * The lock is Navigator.class rather than this class, so it is shared with any other code that
     * synchronizes on Navigator.class. The second null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static @NonNull UIViewDebugOptions getInstance() {
        if (instance == null) {
            synchronized (Navigator.class) {
                if (instance == null) {
                    instance = new UIViewDebugOptions();
                }
            }
        }

        return instance;
    }


    /**
     * All int options default to 0 until they are set.
     */
    private int itemCount; // 数据个数
    private int textSize; // 文字大小
    private int lineSpacing; // 间距
    private int sortOrder; // 排序顺序
    private int viewMode; // 当前视图模式

    private boolean showHeader = true; // 页头
    private boolean showFooter = true; // 页脚
    private boolean showFps = false; // 显示FPS
    private boolean showBorder = false; // 布局边框

    private int columnCount; // 列数
    private int rowCount; // 行数
    private boolean showGrid = false; // 网格
    private int gridSpan; // 跨度

    private int displayMode; // 显示样式
    private String overlayTitle; // 悬浮标题
    private String overlaySubtitle; // 悬浮副标题

    private boolean enableAnimation = true; // 开启动画
    private boolean forceRefresh = false; // 强制刷新
    private boolean enableTrace = false; // 启用跟踪

    /**
     * Page index; it stays 0 until setPageIndex is called.
     */
    private int pageIndex;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * Stores its viewType argument in viewMode, which getViewMode returns.
     */
    public void setViewMode(int viewType) {
        this.viewMode = viewType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setOverlaySubtitle(String subtitle) {
        this.overlaySubtitle = subtitle;
    }

    public void setOverlayTitle(String title) {
        this.overlayTitle = title;
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setEnableAnimation(boolean animation) {
        this.enableAnimation = animation;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setEnableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void setGridSpan(int gridSpan) {
        this.gridSpan = gridSpan;
    }

    /**
     * Reads lineSpacing; setSpacing is its setter, and there is no getLineSpacing.
     */
    public int getSpacing() {
        return lineSpacing;
    }

    public int getItemCount() {
        return itemCount;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowFps() {
        return showFps;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getOverlaySubtitle() {
        return overlaySubtitle;
    }

    public String getOverlayTitle() {
        return overlayTitle;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getGridSpan() {
        return gridSpan;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isEnableAnimation() {
        return enableAnimation;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public boolean isEnableTrace() {
        return enableTrace;
    }

    public void setSpacing(int spacing) {
        this.lineSpacing = spacing;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowFps(boolean showFps) {
        this.showFps = showFps;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}
