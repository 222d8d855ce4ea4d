/*
 * Builds a three-column cascading list picker from an inflated layout, with one adapter per column
 * and a text overlay, and hands all of them to a SelectorManager that holds the click, scroll and
 * selection handling. initViews wires each column to the manager once, at construction. setData
 * later gives the manager the widths, the first-level list and both listeners, then shows the
 * columns in order. A column is shown only when the manager returns a non-empty list for the
 * current selection in the column before it; otherwise that column and every deeper one are
 * hidden. When the third column has no entries, the second column stretches to match_parent.
 */
package com.meituan.android.common.ui.selectorcolum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.base.ui.widget.PinnedSectionListView;
import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.selectorcolum.adapter.FirstColumnAdapter;
import com.meituan.android.common.ui.selectorcolum.adapter.SecondColumnAlphaAdapter;
import com.meituan.android.common.ui.selectorcolum.adapter.ThirdColumnAdapter;
import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;
import com.meituan.android.common.ui.utils.UIUtil;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用三级联动布局
 */

public class SelectorLayout extends RelativeLayout {

    /**
     * setData stores the caller's list here by reference and passes that same reference to the
     * manager.
     */
    private List<AreasInfo> areas = new ArrayList<>();

    private ColumnSelectorListener selectorListener;

    private ShowAlphabetListener alphabetListener;

    private SelectorManager selectorManager;

    private ListView firstColumn;
    private PinnedSectionListView secondColumn;
    private ListView thirdColumn;

    private TextView alphaOverlay;

    private FirstColumnAdapter firstAdapter;
    private SecondColumnAlphaAdapter secondAdapter;
    private ThirdColumnAdapter thirdAdapter;


    public SelectorLayout(Context context) {
        super(context);
        initViews();
    }

    public SelectorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Widths are layout-param widths, in pixels or a MATCH_PARENT or WRAP_CONTENT constant. They
     * are applied before showFirstColumn so that the match_parent widening in showThirdColumn is
     * not overwritten, and each call resets the second column to the width given here.
     */
    public void setData(List areas, ColumnSelectorListener columnSelectorListener, ShowAlphabetListener alphabetListener, int firstColumnWidth, int secondColumnWidth, int thirdColumnWidth) {
        this.areas = areas;
        this.selectorListener = columnSelectorListener;
        this.alphabetListener = alphabetListener;

        selectorManager.setFirstColumnWidth(firstColumnWidth);
        selectorManager.setSecondColumnWidth(secondColumnWidth);
        selectorManager.setThirdColumnWidth(thirdColumnWidth);

        selectorManager.setFirstColumnData(this.areas);
        selectorManager.setSelectorListener(selectorListener);
        selectorManager.setAlphabetListener(alphabetListener);

        setColumnWidths(firstColumnWidth, secondColumnWidth, thirdColumnWidth);
        showFirstColumn();
    }

    private void initViews() {
        // Inflates into this view, so the findViewById calls below can find the columns and the
        // overlay only after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.commonui_selector_layout, this);
        setBackgroundColor(getResources().getColor(R.color.commonui_white));
        // Top and bottom padding of 15 dp and 18 dp, converted to pixels.
        setPadding(0, UIUtil.dp2px(getContext(), 15.0F), 0, UIUtil.dp2px(getContext(), 18.0F));
        selectorManager = new SelectorManager();
        // 一级地区
        firstColumn = (ListView) findViewById(R.id.first_column);
        // 二级地区
        secondColumn = (PinnedSectionListView) findViewById(R.id.second_column);
        // 三级地区
        thirdColumn = (ListView) findViewById(R.id.third_column);

        alphaOverlay = (TextView) findViewById(R.id.alpha_overlay);

        firstAdapter = new FirstColumnAdapter();
        // Each column takes its click listener from the manager and is registered with it together
        // with its adapter, so the manager can update the lists it drives.
        firstColumn.setOnItemClickListener(selectorManager.getFirstItemClickListener());
        selectorManager.setFirstAdapter(firstAdapter);
        selectorManager.setFirstListView(firstColumn);
        firstColumn.setAdapter(firstAdapter);

        secondAdapter = new SecondColumnAlphaAdapter();
        secondColumn.setShadowVisible(false);
        secondColumn.setOnItemClickListener(selectorManager.getSecondItemClickListener());
        // Only the second column also reports scrolling to the manager, which is given the overlay
        // text view below.
        secondColumn.setOnScrollListener(selectorManager.getSecondScrollListener());
        selectorManager.setSecondAdapter(secondAdapter);
        selectorManager.setSecondListView(secondColumn);
        secondColumn.setAdapter(secondAdapter);

        thirdAdapter = new ThirdColumnAdapter();
        thirdColumn.setOnItemClickListener(selectorManager.getThirdItemClickListener());
        selectorManager.setThirdAdapter(thirdAdapter);
        selectorManager.setThirdListView(thirdColumn);
        thirdColumn.setAdapter(thirdAdapter);

        selectorManager.setIndicatorView(alphaOverlay);

    }

    public void setAllColumnVerticalScrollBarEnabled(boolean isEnabled) {
        firstColumn.setVerticalScrollBarEnabled(isEnabled);
        secondColumn.setVerticalScrollBarEnabled(isEnabled);
        thirdColumn.setVerticalScrollBarEnabled(isEnabled);
    }

    private void setColumnWidths(int firstWidth, int secondWidth, int thirdWidth) {
        LayoutParams firstParams = (LayoutParams) firstColumn.getLayoutParams();
        firstParams.width = firstWidth;
        firstColumn.setLayoutParams(firstParams);

        LayoutParams secondParams = (LayoutParams) secondColumn.getLayoutParams();
        secondParams.width = secondWidth;
        secondColumn.setLayoutParams(secondParams);

        LayoutParams thirdParams = (LayoutParams) thirdColumn.getLayoutParams();
        thirdParams.width = thirdWidth;
        thirdColumn.setLayoutParams(thirdParams);
    }

    private void showFirstColumn() {
        // Shows the first column, and goes on to the second, only when the manager's first-level
        // list is non-empty.
        List<AreasInfo> firstList = selectorManager.getFirstColumnList();
        if (!CollectionUtils.isEmpty(firstList)) {
            firstAdapter.setAreas(firstList);
            // The manager restores its first-column selection after the adapter has the new list
            // and before the adapter redraws.
            selectorManager.restoreFirstSelection();
            firstAdapter.notifyDataSetChanged();
            firstColumn.setVisibility(VISIBLE);
            showSecondColumn();
        } else {
            // 避免上次有数据，而本次没有数据时，残留上次的存留数据
            firstColumn.setVisibility(View.GONE);
            secondColumn.setVisibility(View.GONE);
            thirdColumn.setVisibility(View.GONE);
        }
    }

    /**
     * 展示二级地区
     */
    private void showSecondColumn() {
        // The second list is the one the manager returns for the first-level index it currently
        // reports as selected.
        int firstSelected = selectorManager.getFirstSelected();
        List<AreasInfo> secondList = selectorManager.getSecondColumnForFirst(firstSelected);
        if (!CollectionUtils.isEmpty(secondList)) {
            // The alphabet listener is passed to the adapter here, as well as to the manager in
            // setData.
            secondAdapter.setAreasWithAlphabet(secondList, alphabetListener);
            selectorManager.restoreSecondSelection();
            secondAdapter.notifyDataSetChanged();
            secondColumn.setVisibility(VISIBLE);
            showThirdColumn();
        } else {
            // 避免上次有数据，而本次没有数据时，残留上次的存留数据
            secondColumn.setVisibility(View.GONE);
            thirdColumn.setVisibility(View.GONE);
        }
    }

    /**
     * 展示三级地区
     */
    private void showThirdColumn() {
        int secondSelected = selectorManager.getSecondSelected();
        // The third list is the one the manager returns for the second-level index it currently
        // reports as selected.
        List<AreasInfo> thirdList = selectorManager.getThirdColumnForSecond(secondSelected);
        if (!CollectionUtils.isEmpty(thirdList)) {
            thirdAdapter.setAreas(thirdList);
            selectorManager.restoreThirdSelection();
            thirdAdapter.notifyDataSetChanged();
            thirdColumn.setVisibility(VISIBLE);

        } else {
            // 避免上次有数据，而本次没有数据时，残留上次的存留数据
            thirdColumn.setVisibility(View.GONE);
            // With no third column, the second column takes all the remaining width; only
            // setColumnWidths, called from setData, sets it back to a fixed width in this class.
            LayoutParams secondParams = (LayoutParams) secondColumn.getLayoutParams();
            secondParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            secondColumn.setLayoutParams(secondParams);
        }
    }

    /**
     * Returns the manager built in initViews, which holds the widths, data and listeners passed to
     * setData.
     */
    public SelectorManager getSelectorManager() {
        return selectorManager;
    }
}
