/*
 * Connects a PicassoListView to the sticky layout. It builds sticky models from the list's cached
 * items, finds item views through the nested recycler's layout manager, and reports the vertical
 * scroll offset. It also refreshes sticky views through the view wrapper for each model's type.
 * Positions into the cached items count data only, while adapter positions also count the headers
 * in front of them.
 */
package com.dianping.picasso.view.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewWrapperUtil;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.nest.PCSNestedRecyclerView;

public class ListStickyDelegate implements PicassoStickyLayout.StickyDelegate {
    private PicassoListView view;
    /**
     * Holds the last measured offset, returned while the recycler has no child views.
     */
    private int scrollOffset;

    public ListStickyDelegate(@NonNull PicassoListView view) {
        this.view = view;
    }

    @Override
    public StickyModel createStickyModel(int pos) {
        // Items that do not implement StickyTopInterface, or that have a null sticky top, get no
        // model.
        if (!(view.getCachedItems().get(pos) instanceof StickyTopInterface)) {
            return null;
        }
        StickyTopInterface sticky = (StickyTopInterface) view.getCachedItems().get(pos);
        if (sticky.getStickyTop() == null) {
            return null;
        }
        PCSListAdapter adapter = view.getAdapter();
        StickyModel stickyModel = new StickyModel();
        // Converts a data index to an adapter position: with 2 headers, pos 3 becomes 5.
        stickyModel.pos = adapter.getHeaderCount() + pos;
        stickyModel.pModel = (PicassoModel) view.getCachedItems().get(pos);
        stickyModel.stickyTop = sticky.getStickyTop();
        stickyModel.originalOffset = adapter.getItemOffset(stickyModel.pos);
        return stickyModel;
    }

    @Nullable
    @Override
    public ViewGroup getItemAt(int pos) {
        // Here pos is an adapter position, and the result is null when that item is not currently
        // laid out.
        ViewGroup view = (ViewGroup) ((PCSNestedRecyclerView) this.view.getInnerView()).getLayoutManager().findViewByPosition(pos);
        if (view == null) {
            return null;
        }
        // Returns the first child of the item's root, not the root itself.
        return (ViewGroup) view.getChildAt(0);
    }

    @Override
    public int getScrollOffset() {
        // With no children attached, the previous offset is reused rather than recomputed.
        if (((PCSNestedRecyclerView) view.getInnerView()).getLayoutManager().getChildCount() == 0) {
            return scrollOffset;
        }
        scrollOffset = ((PCSNestedRecyclerView) view.getInnerView()).computeVerticalScrollOffset();
        return scrollOffset;
    }

    @Override
    public void refreshView(View view, PicassoModel pModel, PicassoView picassoView) {
        PicassoModel listModel = this.view.getAdapter().getListModel();
        // A width of 0 is taken as unset, and the list's own width is used instead.
        if (pModel.getViewParams().width == 0) {
            pModel.getViewParams().width = listModel.getViewParams().width;
        }
        // Ties the sticky model to the list's host, with the list as its parent.
        pModel.hostId = listModel.hostId;
        pModel.parentId = listModel.viewId;

        BaseViewWrapper wrapper = PicassoViewWrapperUtil.viewWrapperByType(pModel.type);
        // Types with no registered wrapper are left unrefreshed.
        if (wrapper != null) {
            wrapper.refreshView(view, pModel, picassoView);
        }
    }

    @Override
    public int getItemSize() {
        // Counts only cached data items, so headers are not included.
        return view.getCachedItems().size();
    }
}
