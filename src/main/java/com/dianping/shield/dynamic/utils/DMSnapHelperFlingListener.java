/*
 * Makes vertical flings and idle settling of a RecyclerView end on configured snap points. Snap
 * targets are kept as a list of start/end content ranges, rebuilt whenever a drag begins, from one
 * of three sources: agent module/section/cell trees looked up through the feature interface, an
 * explicit list of positions, or a fixed page size. onFling scales the velocity, predicts travel
 * with a Scroller, picks the snap point around the current offset and smooth-scrolls to it. When
 * scrolling goes idle, the same calculation runs with zero velocity. The current offset comes from
 * the page container's content offset listener, so attach must receive that container before
 * snapping can track position.
 */
package com.dianping.shield.dynamic.utils;

import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.agentsdk.sectionrecycler.divider.HorDividerCreator;
import com.dianping.shield.bridge.feature.ShieldGlobalFeatureInterface;
import com.dianping.shield.component.adapter.PageContainerAdapter;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.model.cell.CellInfo;
import com.dianping.shield.dynamic.model.cell.NormalCellInfo;
import com.dianping.shield.dynamic.model.module.ModuleInfo;
import com.dianping.shield.dynamic.model.section.NormalSectionInfo;
import com.dianping.shield.dynamic.model.section.SectionInfo;
import com.dianping.shield.entity.NodeInfo;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 处理OnFling事件：初速度倍率调整，指定节点对齐
 */
public class DMSnapHelperFlingListener extends RecyclerView.OnFlingListener {

    /**
     * Marks that no ratio was set; because it is not above zero, onFling leaves the velocity
     * unscaled and non-paging flings with no offsets get a distance of 0.
     */
    private static final float UNSET_SPEED = -1F;
    private static final float FLING_SENTINEL = -2F;        // 用一个特殊的值来表示减速挡
    /**
     * Ratio stored in place of the slow-gear marker; for example, a fling velocity of 5000 becomes
     * 2000.
     */
    private static final float SENTINEL_SPEED_RATIO = 0.4F;
    /**
     * Fraction of the gap between two neighbouring snap points that a zero-velocity settle must
     * pass before moving on to the next point; setAlignRatio caps it at MAX_ALIGN_RATIO.
     */
    private static final float DEFAULT_ALIGN_RATIO = 0.5F;
    public static final float MAX_ALIGN_RATIO = 0.5F;
    public static final int NO_POSITION = -1;

    // 对齐方式，靠近起点对齐
    private static final int ALIGN_START = 0;
    // 对齐方式，居中对齐
    private static final int ALIGN_CENTER = 1;
    // 对齐方式，末尾对齐
    private static final int ALIGN_END = 2;


    /**
     * Created in attach from the view's context and used only to predict fling travel; while it is
     * null, estimateFlingDistance returns 0.
     */
    private Scroller scroller;
    /**
     * 配置初速度
     * 若未设置，或者设置了小于等于0的值，则初速度按原行为处理。
     * 否则，按照设定的比例处理初速度。
     */
    private float flingSpeedRatio = UNSET_SPEED;

    /**
     * 各节点的开始位置，即所有停靠节点所在的位置
     * 会根据positionOffset的值进行偏移处理
     */
    private List<Integer> positions;

    /**
     * 以页为单位进行对齐
     */
    private boolean pagingEnabled = false;

    /**
     * 按页对齐时，页的大小，此处未指定页的编号，仅仅指定了页的大小。
     */
    private int pageSize = 0;

    /**
     * 得到的offset列表
     * 会根据positionOffset的值进行偏移处理
     */
    private List<OffsetInfo> offsetInfos;

    /**
     * 对齐模式：起始对齐|居中对齐|末尾对齐
     */
    private int alignMode = ALIGN_START;

    /**
     * 首点对齐是否有回弹效果
     */
    private boolean startBounce = true;
    /**
     * 尾点对齐是否有回弹效果
     */
    private boolean endBounce = true;

    /**
     * 按Agent/Module对齐, 遍历Agent的Module的Node进行offset的构建
     */
    private boolean agentMode = false;

    /**
     * Used only in agent mode: each id in agentIds is resolved through findAgent, and the
     * interface also supplies global positions and item offset ranges.
     */
    private ShieldGlobalFeatureInterface featureInterface;
    private List<String> agentIds;

    /**
     * The bound view; most computations return early or yield 0 while it is null.
     */
    private RecyclerView recyclerView;
    /**
     * Cached by getOrientationHelper and reset in attach so a new layout manager gets a fresh
     * helper.
     */
    @Nullable
    private OrientationHelper orientationHelper;
    /**
     * 对齐位置的修正值，计算对齐位置时会减去该偏移量。
     */
    private int positionOffset = 0;

    /**
     * 是否支持超大节点对齐，节点的大小大于一屏时生效。
     */
    private boolean largeItemEnabled = false;
    /**
     * 在大节点融合对齐的过程中，对齐的参照点。
     */
    private float alignRatio = DEFAULT_ALIGN_RATIO;

    /**
     * 滚动偏移量
     */
    private int scrollOffset = 0;

    /**
     * 标识在手势移动期间，容器滚动的总距离
     */
    private int scrolledDistance = 0;

    /**
     * 监听RecyclerView滚动，记录滚动距离。
     * 滚动状态发生变化时，同步计算offset。
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // True only while the user is dragging, so scroll deltas from flings or programmatic
        // smooth scrolls are not counted in scrolledDistance.
        boolean scrolling = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            if (scrolling) {
                // Each new drag starts a fresh distance count and rebuilds the ranges, so the snap
                // points reflect the layout as it is when the drag begins.
                scrolledDistance = 0;
                rebuildOffsets();
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle also follows the end of this listener's own smooth scroll; isSnapped then
                // returns true once the offset sits on a snap point, which stops repeated
                // scrolling.
                snapToTarget();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrolling) {
                // The sign of this total gives the drag direction that computeSnapScroll uses when
                // velocity is 0: values of 0 or more count as downward content movement.
                scrolledDistance += dy;
            }
        }
    };

    private final ContentOffsetListener contentOffsetListener = new ContentOffsetListener() {
        @Override
        public void onContentOffsetChanged(int offsetX, int offsetY) {
            // Every snap comparison measures against this value, so it must come from the same
            // container whose content ranges were built.
            scrollOffset = offsetY;
        }
    };

    private void smoothScrollBy(int pixels) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(0, pixels);
        }
    }

    /**
     * Runs on idle with velocity 0, so the target is chosen by the distance threshold in
     * computeSnapScroll rather than by fling direction.
     */
    private void snapToTarget() {
        if (isSnapped()) {
            return;
        }
        // When the list cannot scroll further down, no snap is attempted at all.
        if (recyclerView == null || !recyclerView.canScrollVertically(1)) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        smoothScrollBy(computeScrollDistance(0));
    }

    /**
     * Splits the scroll range into equal pages. For example, a range of 2500 with pageSize 1000
     * gives pageEndPos 2 and the ranges [0,1000], [1000,2000] and [2000,3000].
     */
    private void buildPageOffsets() {
        if (pageSize <= 0) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        if (offsetInfos != null) {
            offsetInfos.clear();
        }
        int pageEndPos = getScrollRange() / pageSize;
        for (int i = 0; i <= pageEndPos; i++) {
            // fullScroll is false here, so createOffset ignores the margins.
            addOffset(createOffset(i * pageSize, (i + 1) * pageSize, false, 0, 0));
        }
    }

    /**
     * 根据Agent进行offset的构建。
     * 获取agentId的Module -> Section -> Node，最后根据node的type，计算offset
     * 当Module、Node指定为整体滚动时，Offset取首尾两个Node计算。
     * 否则，Offset会拆开成多个Offset
     */
    private void buildAgentOffsets() {
        if (!agentMode) {
            return;
        }
        if (featureInterface == null) {
            return;
        }
        if (offsetInfos != null) {
            offsetInfos.clear();
        }

        // 获取agent的Module -> Section -> Node 列表，传入
        if (agentIds != null && agentIds.size() > 0) {
            // Ranges are appended in the order of agentIds and of their sections and cells.
            // Nothing here sorts them, and computeScrollDistance treats the first and last entries
            // as the end points. Agents that are not DynamicAgent are skipped.
            for (String agentId : agentIds) {
                if (!TextUtils.isEmpty(agentId)) {
                    AgentInterface agent = featureInterface.findAgent(agentId);
                    if (agent instanceof DynamicAgent) {
                        ModuleInfo moduleInfo = ((DynamicAgent) agent).getModuleInfo();
                        addModuleOffsets(featureInterface, agent, moduleInfo);
                    }
                }
            }
        }
    }

    private void rebuildOffsets() {
        // Only one source is used, with agent mode first, then positions, then page size. If none
        // applies, any existing ranges are left as they are.
        if (agentMode) {
            buildAgentOffsets();
        } else if (positions != null && positions.size() > 0) {
            buildPositionOffsets();
        } else if (pageSize > 0) {
            buildPageOffsets();
        }
    }

    /**
     * 获取agent中所有节点offset
     *
     * @param featureInterface gfi
     * @param agent            agent
     * @param moduleInfo       module信息
     */
    private void addModuleOffsets(
            ShieldGlobalFeatureInterface featureInterface,
            AgentInterface agent,
            ModuleInfo moduleInfo
    ) {
        if (!agentMode) {
            return;
        }
        if (agent == null || featureInterface == null) {
            return;
        }
        if (moduleInfo == null) {
            return;
        }
        if (moduleInfo.getSections() == null || moduleInfo.getSections().size() <= 0) {
            return;
        }

        // A null autoScroll counts as false.
        Boolean isWholeModuleAnimated = moduleInfo.getAutoScroll();
        boolean fullScroll = isWholeModuleAnimated != null && isWholeModuleAnimated;
        List<OffsetInfo> offsetInfoList = sectionOffsets(agent, featureInterface, fullScroll, moduleInfo.getSections());

        if (offsetInfoList == null || offsetInfoList.size() <= 0) {
            return;
        }

        // The whole module becomes a single range from the first collected start to the last
        // collected end, widened by divider space when includeDivider is set.
        if (fullScroll) {
            int start = offsetInfoList.get(0).start;
            int end = offsetInfoList.get(offsetInfoList.size() - 1).end;
            Boolean includeDivider = moduleInfo.getIncludeDivider();
            HorDividerCreator dividerCreator = getDividerCreator();
            int leadingMargin = 0;
            int trailingMargin = 0;
            // 需要包含分割线时，首尾分别加上分割线的间距
            if (includeDivider != null && includeDivider && dividerCreator != null) {
                int firstIndex = featureInterface.getGlobalPosition(NodeInfo.agent(agent));
                // Fallback last index, used only if no non-empty normal section is found: the
                // agent's first position plus the number of collected ranges, minus one.
                int lastIndex = offsetInfoList.size() + firstIndex - 1;
                // Searches backward for the last normal section that has cells and takes the
                // global position of its last row, so the bottom divider is measured at the
                // module's real last item.
                for (int s = moduleInfo.getSections().size() - 1; s >= 0; s--) {
                    SectionInfo lastSection = moduleInfo.getSections().get(s);
                    if (lastSection instanceof NormalSectionInfo && ((NormalSectionInfo) lastSection).getCells() != null
                            && ((NormalSectionInfo) lastSection).getCells().size() > 0) {
                        lastIndex = featureInterface.getGlobalPosition(
                                NodeInfo.row(agent, s, ((NormalSectionInfo) lastSection).getCells().size() - 1));
                        break;
                    }
                }
                // Divider spaces are truncated to int before they widen the range.
                leadingMargin = (int) dividerCreator.getTopDividerSpace(firstIndex);
                trailingMargin = (int) dividerCreator.getBottomDividerSpace(lastIndex);
            }
            addOffset(
                    createOffset(
                            start,
                            end,
                            includeDivider,
                            leadingMargin,
                            trailingMargin
                    )
            );
        } else {
            // Without whole-module scrolling, each section or cell range stays a separate snap
            // point.
            for (OffsetInfo item : offsetInfoList) {
                addOffset(item);
            }
        }
    }

    /**
     * Returns null when the agent, the interface or the sections are missing. Otherwise it returns
     * a list, which may be empty. Sections that are not NormalSectionInfo contribute nothing, but
     * they still take up an index in i.
     */
    private List<OffsetInfo> sectionOffsets(
            AgentInterface agent,
            ShieldGlobalFeatureInterface featureInterface,
            boolean parentFullScroll,
            ArrayList<SectionInfo> sections
    ) {
        if (agent == null || featureInterface == null) {
            return null;
        }
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        List<OffsetInfo> offsetInfoList = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            SectionInfo sectionInfo = sections.get(i);
            if (sectionInfo instanceof NormalSectionInfo) {
                NormalSectionInfo nsInfo = (NormalSectionInfo) sectionInfo;
                // 子模块需要 fullScroll
                boolean cellFullScroll = (nsInfo.getSticky() != null && nsInfo.getSticky())
                        || parentFullScroll;

                List<OffsetInfo> cellOffsets = null;
                // 获取cellOffsets
                if (nsInfo.getCells() != null && nsInfo.getCells().size() > 0) {
                    // The loop index i is passed as the section index, so it counts non-normal
                    // sections too.
                    cellOffsets = cellOffsets(agent, featureInterface, i, cellFullScroll, nsInfo.getCells());
                }

                if (cellOffsets == null || cellOffsets.size() <= 0) {
                    continue;
                }

                if (cellFullScroll) {
                    int start = cellOffsets.get(0).start;
                    int end = cellOffsets.get(cellOffsets.size() - 1).end;
                    Boolean includeDivider = nsInfo.getIncludeDivider();
                    HorDividerCreator dividerCreator = getDividerCreator();
                    int leadingMargin = 0;
                    int trailingMargin = 0;
                    // 需要包含分割线时，首尾分别加上分割线的间距
                    if (includeDivider != null && includeDivider && dividerCreator != null) {
                        int firstIndex = featureInterface.getGlobalPosition(NodeInfo.section(agent, i));
                        // Assumes the section's rows follow its own position one by one. For
                        // example, a section at global position 10 with 3 collected ranges gives
                        // lastIndex 12.
                        int lastIndex = cellOffsets.size() + firstIndex - 1;
                        leadingMargin = (int) dividerCreator.getTopDividerSpace(firstIndex);
                        trailingMargin = (int) dividerCreator.getBottomDividerSpace(lastIndex);
                    }
                    OffsetInfo offsetInfo = createOffset(
                            start,
                            end,
                            includeDivider,
                            leadingMargin,
                            trailingMargin
                    );
                    // createOffset returns null once the view or its context is gone; such entries
                    // are dropped.
                    if (offsetInfo != null) {
                        offsetInfoList.add(offsetInfo);
                    }
                } else {
                    offsetInfoList.addAll(cellOffsets);
                }
            }
        }
        return offsetInfoList;
    }

    /**
     * 获取section中所有节点offset
     *
     * @param agent              agent
     * @param featureInterface   gfi
     * @param parentSectionIndex 父section的index
     * @param fullScroll         是否是全滚动（将终点设为最后一个元素）
     * @param cells              cell信息
     * @return cellOffsets
     */
    private List<OffsetInfo> cellOffsets(
            AgentInterface agent,
            ShieldGlobalFeatureInterface featureInterface,
            int parentSectionIndex,
            boolean fullScroll,
            ArrayList<CellInfo> cells
    ) {
        // Returns null on missing input. Otherwise it returns one range per included cell, taken
        // from the interface's item offset range.
        if (agent == null || featureInterface == null) {
            return null;
        }
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        List<OffsetInfo> offsetInfoList = new ArrayList<>(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            CellInfo cellInfo = cells.get(i);
            if (cellInfo instanceof NormalCellInfo) {
                NormalCellInfo ncInfo = (NormalCellInfo) cellInfo;
                // Because && binds tighter than ||, a cell is included when it is explicitly
                // expanded or when the caller asked for full scroll.
                if (ncInfo.getExpanded() != null && ncInfo.getExpanded() || fullScroll) {
                    int cellIndex = featureInterface.getGlobalPosition(NodeInfo.row(agent, parentSectionIndex, i));
                    // A negative global position means the row was not found, so that cell is
                    // skipped.
                    if (cellIndex >= 0) {
                        Pair<Integer, Integer> ret = featureInterface.getItemOffsetRange(cellIndex);
                        OffsetInfo offsetInfo = createOffset(
                                ret.first,
                                ret.second,
                                false,
                                0,
                                0

                        );
                        if (offsetInfo != null) {
                            offsetInfoList.add(offsetInfo);
                        }
                    }
                }
            }
        }
        return offsetInfoList;
    }

    /**
     * Each position starts a range that ends at the next position, and the last range ends at the
     * scroll range. For example, positions [0, 800, 1500] with range 3000 give [0,800], [800,1500]
     * and [1500,3000].
     */
    private void buildPositionOffsets() {
        if (positions == null || positions.size() <= 0) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        if (offsetInfos != null) {
            offsetInfos.clear();
        }
        int pCount = positions.size();
        for (int i = 0; i < pCount; i++) {
            int start = positions.get(i);
            int end;
            if (i < pCount - 1) {
                end = positions.get(i + 1);
            } else {
                end = getScrollRange();
            }
            addOffset(createOffset(start, end, false, 0,0));
        }
    }

    /**
     * Null results from createOffset are ignored, and the list is created on the first add.
     */
    private void addOffset(OffsetInfo offsetInfo) {
        if (offsetInfo == null) {
            return;
        }
        if (offsetInfos == null) {
            offsetInfos = new ArrayList<>();
        }
        offsetInfos.add(offsetInfo);
    }

    /**
     * Turns a range into the scroll offset that aligns it. Example for ALIGN_CENTER: container
     * 1000 and range [2000,2400] give gap 600 and position 1700, and a positionOffset of 100 makes
     * it 1600. Items taller than the container with largeItemEnabled align to their start in every
     * mode. Negative results are clamped to 0.
     */
    private int snapPosition(OffsetInfo offsetInfo) {
        if (offsetInfo == null) {
            return 0;
        }
        int containerSize = getContainerSize();
        boolean isLargeItem = largeItemEnabled && (offsetInfo.end - offsetInfo.start > containerSize);
        int snapPos = 0;
        // 计算对齐的位置
        if (alignMode == ALIGN_END) {
            if (isLargeItem) {
                snapPos = offsetInfo.start;
            } else {
                snapPos = offsetInfo.end - containerSize;
            }
        } else if (alignMode == ALIGN_CENTER) {
            if (isLargeItem) {
                snapPos = offsetInfo.start;
            } else {
                int gap = containerSize - (offsetInfo.end - offsetInfo.start);
                snapPos = offsetInfo.start - gap / 2;
            }
        } else {
            snapPos = offsetInfo.start;
        }

        snapPos = toRelativePosition(snapPos);

        if (snapPos < 0) {
            return 0;
        }
        return snapPos;
    }

    /**
     * Margins are applied only when fullScroll is true. For example, [500,900] with margins 10 and
     * 20 becomes [490,920]; with fullScroll false or null it stays [500,900].
     */
    private OffsetInfo createOffset(int start, int end, Boolean fullScroll, Integer leadingMargin, Integer trailingMargin) {
        if (recyclerView == null) {
            return null;
        }
        if (recyclerView.getContext() == null) {
            return null;
        }
        int prevOffset = 0;
        int tailOffset = 0;
        if (fullScroll != null && fullScroll) {
            prevOffset = leadingMargin != null ? leadingMargin : 0;
            tailOffset = trailingMargin != null ? trailingMargin : 0;
        }
        return new OffsetInfo(start - prevOffset, end + tailOffset);
    }

    /**
     * Starts from the predicted fling travel and replaces it with the distance to a chosen snap
     * point. The result is relative to scrollOffset and goes straight to smoothScrollBy.
     */
    private int computeScrollDistance(int velocityY) {
        int distance = 0;

        distance = estimateFlingDistance(velocityY);

        int dsHeight = getContainerSize();
        if (offsetInfos == null || offsetInfos.size() <= 0) {
            if (pagingEnabled) {
                // Pages by container height. For example, height 1000 and offset 2300 give
                // remainder 300 and bounds 2000 and 3000, then a threshold ratio of 0.5. The
                // container size must be nonzero here because the remainder divides by it.
                int hasPage = scrollOffset % dsHeight;
                int start = scrollOffset - hasPage;
                int end = scrollOffset + dsHeight - hasPage;
                distance = computeSnapScroll(velocityY, dsHeight, start, end, 0.5f);
            } else if (!(flingSpeedRatio > 0)) {
                distance = 0;
            }
            return distance;
        }

        int length = offsetInfos.size();

        // 端点值
        int snapStartPosition = snapPosition(offsetInfos.get(0));
        int snapEndPosition = snapPosition(offsetInfos.get(length - 1));

        // Predicted resting offset if the fling ran freely; the edge and large-item cases use it.
        int finalOffset = scrollOffset + distance;

        // 无回弹时，越过端点的滚动只在端点与相邻对齐点之间对齐
        if (!endBounce && scrollOffset >= snapEndPosition) {
            if (velocityY < 0 && finalOffset < snapEndPosition) { // 向上滚动
                if (length > 1) {
                    int preEndPos = snapPosition(offsetInfos.get(length - 2));
                    distance = computeEdgeScroll(finalOffset, preEndPos, snapEndPosition);
                } else {
                    distance = snapEndPosition - scrollOffset;
                }
            }
        } else if (!startBounce && scrollOffset <= snapStartPosition) {
            // Mirror of the end case: with start bounce off, a downward fling from at or before
            // the first point settles on the first or second point.
            if (velocityY > 0 && finalOffset > snapStartPosition) { // 向下滚动
                if (length > 1) {
                    int afterStartPos = snapPosition(offsetInfos.get(1));
                    distance = computeEdgeScroll(finalOffset, snapStartPosition, afterStartPos);
                } else {
                    distance = snapStartPosition - scrollOffset;
                }
            }
        } else {
            // 根据和当前position的距离 计算滚动距离。
            int startPos = 0;
            int itemStart = 0;
            int endPos = 0;
            int snapEndPos = Integer.MAX_VALUE;

            // Scans every range. startPos becomes the nearest snap point behind the offset and
            // records that range's bounds; snapEndPos becomes the nearest one ahead. A point
            // exactly at the offset counts as behind for velocity of 0 or more, and as ahead for
            // velocity of 0 or less.
            for (int i = 0; i < offsetInfos.size(); i++) {
                OffsetInfo next = offsetInfos.get(i);
                int pos = snapPosition(next);
                // 当前位置之前最近的对齐点
                if ((pos < scrollOffset || (pos == scrollOffset && velocityY >= 0)) && pos >= startPos) {
                    itemStart = next.start;
                    endPos = next.end;
                    startPos = pos;
                }
                // 当前位置之后最近的对齐点
                if ((pos > scrollOffset || (pos == scrollOffset && velocityY <= 0)) && pos < snapEndPos) {
                    snapEndPos = pos;
                }
            }

            // With no point ahead, the target falls back to the larger of the scroll range and the
            // end of the current range.
            if (snapEndPos == Integer.MAX_VALUE) {
                snapEndPos = Math.max(getScrollRange(), endPos);
            }

            // Inside a range taller than the container, scrolling is free until its bottom edge
            // reaches the container bottom, and snapping only applies after that.
            if (largeItemEnabled && (endPos - itemStart) > dsHeight) {
                distance = computeLargeItemScroll(velocityY, snapEndPos, dsHeight, finalOffset, itemStart, endPos);
            } else {
                distance = computeSnapScroll(velocityY, dsHeight, startPos, snapEndPos, alignRatio);
            }
        }
        return distance;
    }

    private int estimateFlingDistance(int velocityY) {
        int distance;
        if (scroller == null) {
            return 0;
        }
        // Flings from the origin with unbounded limits, so the final Y is the predicted travel in
        // pixels, with the velocity's sign. A velocity of 0 yields 0.
        scroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        distance = scroller.getFinalY();
        return distance;
    }

    private int computeLargeItemScroll(int velocityY, int endPos, int dsHeight, int finalOffset, int startPos, int endPos2) {
        int distance;
        // subtractValue is the offset where the large item's end meets the container's end.
        int subtractValue = endPos2 - dsHeight;
        // Before that point, the fling is clamped between the item's start and that point. For
        // example, item [1000,3500] with height 1000 gives 2500; from offset 1200, a predicted
        // 1900 scrolls 700, while a predicted 3000 scrolls 1300.
        if (scrollOffset < subtractValue || (scrollOffset == subtractValue && velocityY <= 0)) {
            distance = Math.min(
                    Math.max(startPos, finalOffset),
                    subtractValue) - scrollOffset;
        } else {
            distance = 0;
        }

        // Past that point, it snaps between the item's tail position and the next snap point.
        if (scrollOffset > subtractValue || (scrollOffset == subtractValue && velocityY > 0)) {
            distance = computeSnapScroll(velocityY, dsHeight, subtractValue, endPos, alignRatio);
        }
        return distance;
    }

    private int computeEdgeScroll(int finalOffset, int preEndPos, int snapEndPosition) {
        // Chooses the nearer edge point by the predicted resting offset. For example, points 4000
        // and 5000 have their midpoint at 4500, so a predicted 4300 scrolls to 4000 and a
        // predicted 4700 scrolls to 5000.
        return (finalOffset < (int) (snapEndPosition - (snapEndPosition - preEndPos) * .5f)) ?
                preEndPos - scrollOffset : snapEndPosition - scrollOffset;
    }

    private int getContainerSize() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        OrientationHelper helper = getOrientationHelper(layoutManager);

        int dsHeight;
        // Which helper values make up the size depends on the layout manager's clipToPadding
        // setting. The size is 0 while there is no view or layout manager.
        if (layoutManager.getClipToPadding()) {
            dsHeight = helper.n() + helper.o();
        } else {
            dsHeight = helper.h();
        }
        return dsHeight;
    }

    // 获取Adapter包装的分割线创建者
    private HorDividerCreator getDividerCreator() {
        // Returns a creator only when the adapter is a PageContainerAdapter that wraps a
        // HorDividerCreator. Every other adapter yields null, and then no divider margins are
        // added.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return null;
        }
        HorDividerCreator horDividerCreator = null;
        if (recyclerView.getAdapter() instanceof PageContainerAdapter) {
            if (((PageContainerAdapter) recyclerView.getAdapter()).getWrappedAdapter() instanceof HorDividerCreator) {
                horDividerCreator = (HorDividerCreator) ((PageContainerAdapter) recyclerView.getAdapter()).getWrappedAdapter();
            } else {
                return null;
            }
        }
        return horDividerCreator;
    }

    private int getScrollRange() {
        if (recyclerView == null) {
            return 0;
        }
        // Negative ranges are clamped to 0.
        return Math.max(0, recyclerView.computeVerticalScrollRange());
    }

    @NonNull
    private OrientationHelper getOrientationHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Built once from the first layout manager seen after attach, then reused.
        if (orientationHelper == null) {
            orientationHelper = OrientationHelper.c(layoutManager);
        }
        return orientationHelper;
    }

    /**
     * @return 当前滚动位置是否已处于对齐位置
     */
    private boolean isSnapped() {
        // When a range source is configured and ranges exist, the view counts as snapped only if
        // the offset equals some snap position. If a source is configured but no ranges were
        // built, the paging check below decides instead.
        if (agentMode ||
                (positions != null && positions.size() > 0) ||
                pageSize > 0) {
            if (offsetInfos != null && offsetInfos.size() > 0) {
                for (OffsetInfo info : offsetInfos) {
                    if (info == null) {
                        continue;
                    }
                    int pos = snapPosition(info);
                    if (pos == scrollOffset) {
                        return true;
                    }
                }
                return false;
            }
        }

        if (pagingEnabled) {
            int dsHeight = getContainerSize();
            // For example, height 1000 and offset 3000 are snapped, but offset 3050 is not. A zero
            // height counts as not snapped.
            return dsHeight > 0 && (scrollOffset % dsHeight) == 0;
        }
        // 若既未设置positions/offsets, 也未设置翻页，则无需snapping
        return true;
    }

    private int computeSnapScroll(int velocityY, int dsHeight, int startPos, int endPos, float ratio) {
        int limit;
        // At zero velocity, the threshold is span times ratio, limited to 0 through half the
        // container. For example, span 1000, ratio 0.5 and height 1600 give 500; at offset 1600,
        // which is 1500 or more, the target moves from 1000 to 2000 and the distance is 400.
        if (velocityY == 0) {
            limit = (int) ((endPos - startPos) * ratio);
            limit = Math.min(Math.max(limit, 0), dsHeight / 2);
            // 根据手势滚动方向判断是否越过阈值
            if (scrolledDistance >= 0 ? scrollOffset >= startPos + limit : scrollOffset >= endPos - limit) {
                startPos = endPos;
            }
        } else if (velocityY > 0) {
            startPos = endPos;
        }
        // 滚动到startPos
        return startPos - scrollOffset;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // Returning false without a view, layout manager or adapter leaves the fling to default
        // handling. Otherwise the fling is always consumed, and velocityX is ignored.
        if (recyclerView == null) return false;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return false;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) return false;

        if (flingSpeedRatio > 0) {
            // For example, velocity 3000 with ratio 0.4 becomes 1200 before both the distance
            // prediction and the snap choice.
            velocityY = (int) (velocityY * flingSpeedRatio);
        }

        int distance = computeScrollDistance(velocityY);
        smoothScrollBy(distance);

        return true;
    }

    /**
     * 绑定RecyclerView并注册滚动相关监听。
     */
    public void attach(@Nullable RecyclerView recyclerView, CommonPageContainer commonPageContainer) {
        // Passing the same view again also skips registering with the container.
        if (this.recyclerView == recyclerView) {
            return; // nothing to do
        }

        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        // The helper depends on the layout manager, so it is rebuilt lazily for the new view.
        orientationHelper = null;
        if (this.recyclerView != null) {
            this.recyclerView.addOnScrollListener(scrollListener);

            if (commonPageContainer != null) {
                // Registered both as an added listener and as the container's fling listener;
                // detach undoes both.
                commonPageContainer.addOnFlingListener(this);
                commonPageContainer.setOnFlingListener(this);
                commonPageContainer.addContentOffsetListener(contentOffsetListener);
            }

            scroller = new Scroller(
                    this.recyclerView.getContext(),
                    new DecelerateInterpolator()
            );
        }
    }

    /**
     * 解除绑定，清理监听与配置。
     */
    public void detach(CommonPageContainer commonPageContainer) {
        // Also empties the lists given to the setters, because those lists are stored by
        // reference, so callers must supply positions and agent ids again before the next attach.
        // Scalar settings such as page size, mode and bounce flags are kept.
        featureInterface = null;

        scroller = null;
        if (offsetInfos != null) {
            offsetInfos.clear();
            offsetInfos = null;
        }
        if (agentIds != null) {
            agentIds.clear();
            agentIds = null;
        }
        if (positions != null) {
            positions.clear();
            positions = null;
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }

        if (commonPageContainer != null) {
            commonPageContainer.removeOnFlingListener(this);
            commonPageContainer.setOnFlingListener(null);
            commonPageContainer.removeContentOffsetListener(contentOffsetListener);
        }

        scrollOffset = 0;
        scrolledDistance = 0;
    }

    public void setFlingSpeedRatio(float flingSpeedRatio) {
        // Values within 0.05 of the marker become the fixed slow ratio. Positive values are stored
        // as given. Zero or other negative values are ignored, keeping the previous ratio.
        if (Math.abs(flingSpeedRatio - FLING_SENTINEL) < 0.05f) {
            // 将减速挡设置为一个正常的值，以免影响计算。
            this.flingSpeedRatio = SENTINEL_SPEED_RATIO;
        } else if (flingSpeedRatio > 0) {
            this.flingSpeedRatio = flingSpeedRatio;
        }
    }

    /**
     * 用业务下标的offset值减去偏移量，得到真实的偏移量
     */
    private int toRelativePosition(int position) {
        return position - positionOffset;
    }

    /**
     * 配置的值是否是有效值
     */
    public static boolean isFlingRatioValid(Float flingSpeedRatio) {
        // Accepts exactly what setFlingSpeedRatio would store; null is invalid.
        return flingSpeedRatio != null &&
                // 用一个特殊值来表示减速挡
                (Math.abs(flingSpeedRatio - FLING_SENTINEL) < 0.05 ||
                        flingSpeedRatio > 0);
    }

    public void setLargeItemEnabled(boolean largeItemEnabled) {
        this.largeItemEnabled = largeItemEnabled;
    }

    public void setAgentIds(List<String> agentIds) {
        this.agentIds = agentIds;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * 配置高度参照比例
     * 在考虑大节点对齐时，会根据这个比例进行融合滚动，值的范围是0~0.5，若大于0.5，会按0.5处理。
     */
    public void setAlignRatio(float alignRatio) {
        // For example, 0.8 becomes 0.5 and -0.2 becomes 0.
        this.alignRatio = Math.min(Math.max(0f, alignRatio), MAX_ALIGN_RATIO);
    }

    /**
     * 设置每页的页大小
     */
    public void setPageSize(int pageSize) {
        // Values of 0 or less turn off page-based ranges; computeScrollDistance can still page by
        // container height when paging is enabled.
        this.pageSize = pageSize;
    }

    /**
     * detach后会被清空，每次attach前都需要重新配置。
     *
     * @param positions 各停靠节点的开始位置列表
     */
    public void setPositions(List<Integer> positions) {
        this.positions = positions;
    }

    public void setAlignMode(int alignMode) {
        // Values other than 1 and 2 fall back to start alignment in snapPosition.
        this.alignMode = alignMode;
    }

    public void setPositionOffset(int positionOffset) {
        // Subtracted from each computed snap position; for example, 100 moves a snap at 1700 to
        // 1600.
        this.positionOffset = positionOffset;
    }

    /**
     * When false, flings starting at or past the last snap point settle between it and its
     * neighbour instead of running on.
     */
    public void setEndBounce(boolean endBounce) {
        this.endBounce = endBounce;
    }

    public void setAgentMode(boolean agentMode) {
        // Takes precedence over positions and page size when ranges are rebuilt.
        this.agentMode = agentMode;
    }


    public void setStartBounce(boolean startBounce) {
        this.startBounce = startBounce;
    }

    public void setFeatureInterface(ShieldGlobalFeatureInterface featureInterface) {
        this.featureInterface = featureInterface;
    }

    public boolean isAgentMode() {
        return agentMode;
    }

    /**
     * 滚动终点信息
     */
    private class OffsetInfo implements Comparable<OffsetInfo> {

        /**
         * Content bounds in pixels. Equality, ordering and hashing use the snap position derived
         * from them rather than the bounds themselves.
         */
        final int start;
        final int end;

        public OffsetInfo(int startPosition, int endPosition) {
            start = startPosition;
            end = endPosition;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) return false;
            OffsetInfo that = (OffsetInfo) obj;
            // Two ranges that align to the same offset are equal. Because snapPosition reads the
            // current align mode, large-item flag and positionOffset, the results change when
            // those settings change.
            return snapPosition(this) == snapPosition(that);
        }

        @Override
        public int compareTo(@NonNull OffsetInfo o) {
            return Integer.compare(snapPosition(this), snapPosition(o));
        }

        @Override
        public int hashCode() {
            return Objects.hash(snapPosition(this));
        }
    }
}
