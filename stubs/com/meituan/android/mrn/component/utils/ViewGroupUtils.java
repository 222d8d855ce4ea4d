// Stand-in for the MRN component view helpers: scroll and geometry questions about a view tree.
package com.meituan.android.mrn.component.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.uimanager.RootView;
import com.facebook.react.uimanager.ThemedReactContext;

public final class ViewGroupUtils {

    private ViewGroupUtils() {
    }

    /**
     * Whether view can scroll further up (direction &lt; 0) or down (&gt; 0). With recyclerViewOpt a
     * RecyclerView on a linear layout is asked by its first/last completely visible item.
     */
    public static boolean canScrollVertically(View view, int direction, boolean recyclerViewOpt) {
        if (view == null) {
            return false;
        }
        if (recyclerViewOpt && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (layoutManager instanceof LinearLayoutManager && adapter != null) {
                LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
                if (direction < 0) {
                    return linear.findFirstCompletelyVisibleItemPosition() > 0;
                }
                int last = linear.findLastCompletelyVisibleItemPosition();
                return last != RecyclerView.NO_POSITION && last < adapter.getItemCount() - 1;
            }
        }
        return view.canScrollVertically(direction);
    }

    /** The first view of the tree, depth first, that takes part in nested scrolling; or null. */
    public static View findScrollingChild(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof NestedScrollingChild || ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollingChild(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The bounds of descendant in parent's coordinates, translations and scrolling included. */
    public static void getDescendantRect(ViewGroup parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        Matrix matrix = new Matrix();
        View view = descendant;
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View && viewParent != parent) {
            View next = (View) viewParent;
            matrix.preTranslate(view.getLeft() - next.getScrollX(), view.getTop() - next.getScrollY());
            matrix.preConcat(view.getMatrix());
            view = next;
            viewParent = view.getParent();
        }
        matrix.preTranslate(view.getLeft() - parent.getScrollX(), view.getTop() - parent.getScrollY());
        matrix.preConcat(view.getMatrix());
        RectF rect = new RectF(out);
        matrix.mapRect(rect);
        out.set((int) (rect.left + 0.5f), (int) (rect.top + 0.5f), (int) (rect.right + 0.5f), (int) (rect.bottom + 0.5f));
    }

    /** The fragment manager of the activity the view is shown in; null outside a FragmentActivity. */
    public static FragmentManager getFragmentManager(View view) {
        Context context = view.getContext();
        if (context instanceof ThemedReactContext && ((ThemedReactContext) context).getCurrentActivity() != null) {
            context = ((ThemedReactContext) context).getCurrentActivity();
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The React root view (a frame) the view is mounted in; null while it is not attached to one. */
    public static FrameLayout findRootContainer(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof RootView && parent instanceof FrameLayout) {
                return (FrameLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
