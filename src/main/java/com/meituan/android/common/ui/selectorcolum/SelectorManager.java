/*
 * Drives a three-column cascading picker over a tree of AreasInfo nodes. The first column shows
 * the list given to setFirstColumnData, and each lower column shows the children of the item
 * selected above it. Before the click and scroll listeners from the getters are attached, the
 * caller must inject the list views, adapters, indicator view, names, listeners and widths. A
 * click clears the old selections at and below its column, marks the new node and refills, shows
 * or hides the lower columns. The second column's letter jumps and scrolling show a letter in the
 * indicator, which a handler task hides after a delay.
 */
package com.meituan.android.common.ui.selectorcolum;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.selectorcolum.adapter.FirstColumnAdapter;
import com.meituan.android.common.ui.selectorcolum.adapter.SecondColumnAlphaAdapter;
import com.meituan.android.common.ui.selectorcolum.adapter.ThirdColumnAdapter;
import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;
import com.sankuai.model.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectorManager {

    /**
     * Root list of the tree. The second and third lists are replaced by the children lists of the
     * selected nodes, so they point into the same tree and setting selected flags on them changes
     * the tree's nodes.
     */
    private List<AreasInfo> firstColumnData;
    private List<AreasInfo> secondColumnData;
    private List<AreasInfo> thirdColumnData;

    private ListView firstListView;
    private ListView secondListView;
    private ListView thirdListView;

    private int firstColumnWidth;
    /**
     * Applied to the second list view's width only while the third column is visible; otherwise
     * the second column is set to MATCH_PARENT.
     */
    private int secondColumnWidth;
    private int thirdColumnWidth;

    private FirstColumnAdapter firstAdapter;
    private SecondColumnAlphaAdapter secondAdapter;
    private ThirdColumnAdapter thirdAdapter;

    private TextView indicatorView;
    /**
     * Alphabet entries indexed by the position passed to scrollToLetter.
     */
    private String[] names;

    /**
     * Milliseconds between the last scroll or letter jump and the indicator being hidden.
     */
    private int hideDelayMillis = 2000;
    /**
     * Created without a Looper argument, so the manager must be built on a thread that has a
     * Looper, normally the main thread, or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * True only while the second list is dragged or flung, so that onScroll updates the indicator
     * for user scrolls and not for setSelection jumps.
     */
    private boolean scrolling = false;
    private ShowAlphabetListener alphabetListener;
    private ColumnSelectorListener selectorListener;

    /**
     * Indexes into the current column lists, kept in step with the selected flag of the node at
     * that index; the reset methods clear the flag and set the index back to 0 together.
     */
    private int firstSelected = 0;
    private int secondSelected = 0;
    private int thirdSelected = 0;

    /**
     * 恢复第一列的选中状态
     */
    public void restoreFirstSelection() {
        // Marks the first flagged item as the selection, e.g. flags [false, true, true] give
        // firstSelected 1; if no item is flagged, the previous index (0 by default) is kept and
        // that item is marked, so the column always ends with one selection.
        if (CollectionUtils.isEmpty(firstColumnData)) {
            return;
        }
        // 找出被选中的
        for (int i = 0; i < firstColumnData.size(); i++) {
            AreasInfo area = firstColumnData.get(i);
            if (area != null && area.selected) {
                firstSelected = i;
                break;
            }
        }
        // 设置为选中
        AreasInfo firstInfo = firstColumnData.get(firstSelected);
        if (null != firstInfo) {
            firstInfo.selected = true;
        }
    }

    /**
     * 恢复第二列的选中状态
     */
    public void restoreSecondSelection() {
        if (CollectionUtils.isEmpty(secondColumnData)) {
            return;
        }
        // 找出被选中的
        for (int i = 0; i < secondColumnData.size(); i++) {
            AreasInfo area = secondColumnData.get(i);
            if (area != null && area.selected) {
                secondSelected = i;
                break;
            }
        }
        // 设置为选中
        AreasInfo secondInfo = secondColumnData.get(secondSelected);
        // Unlike the first column, the stored item is only marked when it has children, so with no
        // flagged item a leaf row at secondSelected stays unmarked.
        List<AreasInfo> children = secondInfo.children;
        if (!CollectionUtils.isEmpty(children)) {
            secondInfo.selected = true;
        }

    }

    /**
     * 恢复第三列的选中状态
     */
    public void restoreThirdSelection() {
        if (CollectionUtils.isEmpty(thirdColumnData)) {
            return;
        }
        // 找出被选中的
        for (int i = 0; i < thirdColumnData.size(); i++) {
            AreasInfo area = thirdColumnData.get(i);
            if (area != null && area.selected) {
                thirdSelected = i;
                // 设置为选中
                AreasInfo thirdInfo = thirdColumnData.get(thirdSelected);
                if (null != thirdInfo) {
                    thirdInfo.selected = true;
                }
                break;
            }
        }
    }

    /**
     * 重置第一列选中的时候
     */
    private void resetFirstColumnSelection() {
		// Runs while secondColumnData and thirdColumnData still point at the children of the old
		// selection, so the old nodes in the tree are cleared before updateColumns swaps in the
		// new lists.
		if (!CollectionUtils.isEmpty(firstColumnData)) {
            firstColumnData.get(firstSelected).selected = false;
            firstSelected = 0;
        }
        if (!CollectionUtils.isEmpty(secondColumnData)) {
            secondColumnData.get(secondSelected).selected = false;
            secondSelected = 0;
        }
        if (!CollectionUtils.isEmpty(thirdColumnData)) {
            thirdColumnData.get(thirdSelected).selected = false;
            thirdSelected = 0;
        }
    }

    /**
     * 重置第二列选中的时候
     */
    private void resetSecondColumnSelection() {
        // Leaves the first column's selection untouched; used when the click is in the second
        // column.
        if (!CollectionUtils.isEmpty(secondColumnData)) {
            secondColumnData.get(secondSelected).selected = false;
            secondSelected = 0;
        }
        if (!CollectionUtils.isEmpty(thirdColumnData)) {
            thirdColumnData.get(thirdSelected).selected = false;
            thirdSelected = 0;
        }
    }

    /**
     * 重置第三列选中的时候
     */
    private void resetThirdColumnSelection() {
        if (!CollectionUtils.isEmpty(thirdColumnData)) {
            thirdColumnData.get(thirdSelected).selected = false;
            thirdSelected = 0;
        }
    }

    /**
     * Rebuilds all columns after a first-column click. Example: a clicked node whose children are
     * [A with 3 children, B] and secondSelected 0 after the reset marks A, fills the third column
     * with A's 3 children and gives the second column secondColumnWidth. If A had no children, the
     * third column is hidden and the second takes the full width. A null node hides all three
     * lists.
     */
    private void updateColumns(AreasInfo firstColumn) {
        if (firstColumn != null) {
            // 第一列显示数据
            firstAdapter.setAreas(firstColumnData);
            firstAdapter.notifyDataSetChanged();

            firstListView.setVisibility(View.VISIBLE);

            // Drops any pending hide task and hides the indicator now, since its letter belonged
            // to the old second-column content.
            handler.removeCallbacks(hideIndicatorTask);
            indicatorView.setVisibility(View.GONE);

            /**
             * 取消选中（highlight）状态
             */
            cancelListViewTouch(secondListView);

            secondColumnData = firstColumn.children;
            if (!CollectionUtils.isEmpty(secondColumnData)) {
                // secondSelected is 0 here after the reset, so the first child row becomes the
                // default selection when it has children.
                AreasInfo second = secondColumnData.get(secondSelected);
                if (second != null && !CollectionUtils.isEmpty(second.children)) {
                    second.selected = true;
                }
                secondAdapter.setAreasWithAlphabet(secondColumnData,alphabetListener);
                secondAdapter.notifyDataSetChanged();
                secondListView.setVisibility(View.VISIBLE);

                /**
                 * 取消选中（highlight）状态
                 */
                cancelListViewTouch(thirdListView);

                scrollToTop(secondListView);

                AreasInfo secondColumn = secondColumnData.get(secondSelected);
                if (secondColumn != null) {
                    thirdColumnData = secondColumn.children;
                    if (!CollectionUtils.isEmpty(thirdColumnData)) {
                        thirdAdapter.setAreas(thirdColumnData);
                        thirdAdapter.notifyDataSetChanged();
                        thirdListView.setVisibility(View.VISIBLE);

                        scrollToTop(thirdListView);
                        // The cast requires the second list view's parent to be a RelativeLayout,
                        // otherwise it throws ClassCastException.
                        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) secondListView.getLayoutParams();
                        lp.width = secondColumnWidth;
                        secondListView.setLayoutParams(lp);
                    } else {
                        thirdListView.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) secondListView.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        secondListView.setLayoutParams(lp);
                    }
                }
            } else {
                secondListView.setVisibility(View.GONE);
                thirdListView.setVisibility(View.GONE);
            }
        } else {
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.GONE);
        }
    }

    /**
     * Posting defers setSelection(0) to a later turn of the view's message queue, after the
     * adapter change just made has been handled.
     */
    private void scrollToTop(final ListView listView) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    /**
     * Rebinds the second column so its rows redraw with the new selected flags; an empty list
     * hides both lower columns.
     */
    private void showSecondColumn(List<AreasInfo> secondColumnData) {
        if (!CollectionUtils.isEmpty(secondColumnData)) {
            secondAdapter.setAreasWithAlphabet(secondColumnData,alphabetListener);
            secondAdapter.notifyDataSetChanged();
            secondListView.setVisibility(View.VISIBLE);
        } else {
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.GONE);
        }
    }

    private void showThirdColumn(List<AreasInfo> thirdColumnData) {
        if (!CollectionUtils.isEmpty(thirdColumnData)) {
            thirdAdapter.setAreas(thirdColumnData);
            thirdAdapter.notifyDataSetChanged();
            thirdListView.setVisibility(View.VISIBLE);
        } else {
            thirdListView.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as the lower half of updateColumns, but it neither scrolls the second column to
     * the top nor restores MATCH_PARENT width when the chosen item has no children.
     */
    private void showSecondAndThirdColumns(List<AreasInfo> secondColumnData) {
        if (!CollectionUtils.isEmpty(secondColumnData)) {
            secondAdapter.setAreasWithAlphabet(secondColumnData,alphabetListener);
            secondAdapter.notifyDataSetChanged();
            secondListView.setVisibility(View.VISIBLE);

            /**
             * 取消选中（highlight）状态
             */
            cancelListViewTouch(thirdListView);

            AreasInfo second = secondColumnData.get(secondSelected);
            if (second != null) {
                thirdColumnData = second.children;
                if (!CollectionUtils.isEmpty(thirdColumnData)) {
                    thirdAdapter.setAreas(thirdColumnData);
                    thirdAdapter.notifyDataSetChanged();
                    thirdListView.setVisibility(View.VISIBLE);
                    scrollToTop(thirdListView);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) secondListView.getLayoutParams();
                    lp.width = secondColumnWidth;
                    secondListView.setLayoutParams(lp);
                } else {
                    thirdListView.setVisibility(View.GONE);
                }
            }
        } else {
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a synthetic ACTION_CANCEL event with down and event time both set to now, coordinates
     * 0,0 and meta state 0, which makes the list drop any pressed state.
     */
    private void cancelListViewTouch(ListView listView) {
        long now = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(
                MotionEvent.obtain(
                        now,
                        now,
                        MotionEvent.ACTION_CANCEL,
                        0,
                        0,
                        0
                )
        );
    }


    /**
     * Side effect: replaces secondColumnData with the children of the given first-column item; a
     * null item leaves the previous list in place. An empty result comes back as a new empty list,
     * never null, and the selection indexes are not touched.
     */
    public List<AreasInfo> getSecondColumnForFirst(int position) {
        if (CollectionUtils.isEmpty(firstColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        AreasInfo area = firstColumnData.get(position);
        if (area != null) {
            secondColumnData = area.children;
        }
        if (CollectionUtils.isEmpty(secondColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        return secondColumnData;
    }

    /**
     * Same as getSecondColumnForFirst one level down: replaces thirdColumnData with the given
     * second-column item's children.
     */
    public List<AreasInfo> getThirdColumnForSecond(int position) {
        if (CollectionUtils.isEmpty(secondColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        AreasInfo area = secondColumnData.get(position);
        if (area != null) {
            thirdColumnData = area.children;
        }
        if (CollectionUtils.isEmpty(thirdColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        return thirdColumnData;
    }

    /**
     * 点击alphabet快速切换
     */
    public void scrollToLetter(int position) {
        // Jumps the second list to the title row whose letter equals names[position]. The
        // indicator shows only when that row has hasAlphabet. This method posts no hide task;
        // scheduleHideIndicator does that.
        if (names.length <= position) {
            return;
        }
        String letter = names[position];
        int i = findSecondColumnIndex(letter);
        secondListView.setSelection(i);

        if (CollectionUtils.isEmpty(secondColumnData)
                || i < 0 || i >= secondColumnData.size()) {
            return;
        }

        AreasInfo area = secondColumnData.get(i);

        if (!area.hasAlphabet) {
            return;
        }

        if (area != null) {
            indicatorView.setText(area.letter);
            indicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 找到index
     */
    private int findSecondColumnIndex(String letter) {
        // Returns the first title row with a matching letter, or -1 when the list is empty or no
        // title matches. TextUtils.equals treats two nulls as equal.
        if (!CollectionUtils.isEmpty(secondColumnData)) {
            for (int i = 0; i < secondColumnData.size(); i++) {
                AreasInfo area = secondColumnData.get(i);
                if (area != null && area.isTitle && TextUtils.equals(area.letter, letter)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 自动消失
     */
    public void scheduleHideIndicator() {
        // Removing first makes repeated calls restart the delay instead of stacking tasks, e.g.
        // calls at 0 ms and 1500 ms hide the indicator at 3500 ms.
        handler.removeCallbacks(hideIndicatorTask);
        handler.postDelayed(hideIndicatorTask, hideDelayMillis);
    }

    /**
     * 隐藏
     */
    private final Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            // indicatorView is only set through setIndicatorView, so the task may run before one
            // is injected.
            if (indicatorView != null) {
                indicatorView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The empty fallback is a new list each call, so changes a caller makes to it never reach the
     * manager.
     */
    public List<AreasInfo> getFirstColumnList() {
        if (CollectionUtils.isEmpty(firstColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        return firstColumnData;
    }

    public List<AreasInfo> getSecondColumnList() {
        if (CollectionUtils.isEmpty(secondColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        return secondColumnData;
    }

    public List<AreasInfo> getThirdColumnList() {
        if (CollectionUtils.isEmpty(thirdColumnData)) {
            return new ArrayList<AreasInfo>();
        }
        return thirdColumnData;
    }

    public ListView getFirstListView() {
        return firstListView;
    }

    /**
     * <code>getter</code>, <code>setter</code>, and other listeners
     */
    public void setIndicatorView(TextView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setAlphabetListener(ShowAlphabetListener alphabetListener) {
        this.alphabetListener = alphabetListener;
    }

    public void setSelectorListener(ColumnSelectorListener listener) {
        selectorListener = listener;
    }

    public void setFirstColumnData(List<AreasInfo> data) {
        firstColumnData = data;
    }

    /**
     * One listener instance per manager; the inner classes read and write the manager's lists and
     * indexes directly.
     */
    private OnFirstColumnItemClickListener firstItemClickListener = new OnFirstColumnItemClickListener();

    public OnFirstColumnItemClickListener getFirstItemClickListener() {
        return firstItemClickListener;
    }

    private OnSecondColumnItemClickListener secondItemClickListener = new OnSecondColumnItemClickListener();


    public OnSecondColumnItemClickListener getSecondItemClickListener() {
        return secondItemClickListener;
    }

    private OnThirdColumnItemClickListener thirdItemClickListener = new OnThirdColumnItemClickListener();

    public OnThirdColumnItemClickListener getThirdItemClickListener() {
        return thirdItemClickListener;
    }

    private OnSecondColumnScrollListener secondScrollListener = new OnSecondColumnScrollListener();

    public OnSecondColumnScrollListener getSecondScrollListener() {
        return secondScrollListener;
    }

    public void setFirstAdapter(FirstColumnAdapter adapter) {
        firstAdapter = adapter;
    }

    public void setThirdAdapter(ThirdColumnAdapter adapter) {
        thirdAdapter = adapter;
    }

    public void setSecondAdapter(SecondColumnAlphaAdapter adapter) {
        secondAdapter = adapter;
    }

    public int getFirstSelected() {
        return firstSelected;
    }

    public int getSecondSelected() {
        return secondSelected;
    }

    public int getThirdSelected() {
        return thirdSelected;
    }

    public void setFirstListView(ListView listView) {
        this.firstListView = listView;
    }

    public void setSecondListView(ListView listView) {
        this.secondListView = listView;
    }

    public void setThirdListView(ListView listView) {
        this.thirdListView = listView;
    }

    public void setFirstColumnWidth(int width) {
        this.firstColumnWidth = width;
    }

    public void setSecondColumnWidth(int width) {
        this.secondColumnWidth = width;
    }

    public void setThirdColumnWidth(int width) {
        this.thirdColumnWidth = width;
    }

    /**
     * OnItemClickListeners
     */
    class OnFirstColumnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Clicking the current row does nothing; since firstSelected starts at 0, clicking row
            // 0 before any other click is also ignored.
            if (firstSelected == position) {
                // 选中已经选中的一样的Item时什么都不做
                return;
            }
            // Must run before firstSelected is updated, because it clears flags at the old
            // indexes.
            resetFirstColumnSelection();
            AreasInfo area = firstColumnData.get(position);
            area.selected = true;
            firstSelected = position;
            updateColumns(area);
        }
    }

    class OnSecondColumnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AreasInfo area = secondColumnData.get(position);
            if (null == area) {
                return;
            }
            // Title rows in the alphabet list are headers and cannot be selected.
            if (area.isTitle) {
                return;
            }
            // A repeat click is ignored only on a parent row; a repeat click on a leaf row reports
            // onAreaSelected again.
            if ((secondSelected == position) && !CollectionUtils.isEmpty(area.children)) {
                return;
            }
            resetSecondColumnSelection();

            secondSelected = position;
            area.selected = true;

            if (CollectionUtils.isEmpty(area.children)) {
                // A leaf in the second column completes the choice, so -1 is reported as the third
                // index.
                selectorListener.onAreaSelected(area, firstSelected, secondSelected, -1);
                showSecondColumn(secondColumnData);
                thirdListView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) secondListView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                secondListView.setLayoutParams(lp);
            } else {
                // For a parent row, thirdSelected is 0 after the reset but no third-column item is
                // marked.
                showSecondAndThirdColumns(secondColumnData);
            }
        }
    }

    class OnThirdColumnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AreasInfo area = thirdColumnData.get(position);
            if (area == null || area.isTitle) {
                return;
            }
            // No repeat-click guard here, so clicking the same row again reports it again.
            resetThirdColumnSelection();
            thirdSelected = position;
            area.selected = true;
            // selectorListener must have been set; it is called without a null check.
            selectorListener.onAreaSelected(area, firstSelected, secondSelected, thirdSelected);
            // Rebinds the third column so the cleared and newly set flags redraw.
            showThirdColumn(thirdColumnData);
        }
    }

    class OnSecondColumnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Without an alphabet, scrolling stays false so onScroll never touches the indicator.
            if (secondAdapter == null || !secondAdapter.hasAlphabet()) {
                scrolling = false;
                return;
            }
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Stopping a scroll starts the same delayed hide as scheduleHideIndicator.
                    handler.removeCallbacks(hideIndicatorTask);
                    handler.postDelayed(hideIndicatorTask, hideDelayMillis);
                    scrolling = false;
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                case SCROLL_STATE_FLING:
                // Touch scroll, fling and any other state all count as user scrolling.
                default:
                    scrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (secondAdapter == null || !secondAdapter.hasAlphabet() || !scrolling) {
                return;
            }
            // Reads the current second-column list through the getter, so it follows whatever list
            // the last click or lookup put in place.
            List<AreasInfo> areas = getSecondColumnList();
            if (CollectionUtils.isEmpty(areas)) {
                return;
            }
            // The indicator shows the letter of the first visible row.
            AreasInfo area = areas.get(firstVisibleItem);
            if (!area.hasAlphabet) {
                return;
            }
            if (area != null) {
                indicatorView.setText(area.letter);
                indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
