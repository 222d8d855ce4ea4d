/*
 * Manages two overlays of a page container: a float cover layout that callers add views to and
 * remove views from, and a bottom bar. The bottom bar shows a view inside a LinearLayout wrapper,
 * and each setBottomView call replaces the wrapper's content. setupViews finds both layouts in the
 * container view, adds a new wrapper to the bottom bar and hides the bar. setBottomView then shows
 * or hides the bar. reset removes the wrapper and all cover views and clears the references.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;
import com.dianping.shield.component.R;
import com.dianping.shield.feature.FloatCoverViewControlInterface;

public class TopBottomViewDelegate extends PageContainerBaseDelegate<ViewGroup> implements FloatCoverViewControlInterface, SetBottomFunctionInterface {
    protected ViewGroup bottomView;
    protected ViewGroup bottomContent;
    protected RelativeLayout floatCoverLayout;
    protected boolean coverShown = false;
    /**
     * True while the last setBottomView call received a non-null view.
     */
    protected boolean bottomContentShown = false;

    public TopBottomViewDelegate(Context context) {
        super(context);
    }

    @Override
    public void addFloatCoverView(View coverView, RelativeLayout.LayoutParams layoutParams) {
        // An Android view can have only one parent, so it is detached from its current parent
        // before being added. floatCoverLayout exists only after setupViews.
        if (coverView != null) {
            if (coverView.getParent() != null) {
                ((ViewGroup) coverView.getParent()).removeView(coverView);
            }
            floatCoverLayout.addView(coverView, layoutParams);
        }

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void setupViews() {
        floatCoverLayout = (RelativeLayout) this.getContainerView().findViewById(R.id.floatcover_layout);
        bottomView = (ViewGroup) this.getContainerView().findViewById(R.id.bottom_view);
        // A new wrapper is made on each setup, and reset removes it from the bottom bar again.
        bottomContent = new LinearLayout(this.getContext());
        bottomContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomView.setVisibility(View.GONE);
        bottomView.addView(bottomContent);
        this.bottomContentShown = false;
        this.coverShown = false;
    }

    @Override
    public void removeFloatCoverView(View view) {
        if (view != null) {
            floatCoverLayout.removeView(view);
        }
    }

    public View getBottomContent() {
        return this.bottomContent;
    }

    /**
     * Returns whether a bottom view is now shown. A null view empties the wrapper and hides the
     * bar.
     */
    @Override
    public boolean setBottomView(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bottomContent.removeAllViews();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A view without layout params fills the width and wraps its height.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            bottomContent.addView(view, layoutParams);
            bottomView.setVisibility(View.VISIBLE);
            this.bottomContentShown = true;
            return true;
        } else {
            bottomContent.removeAllViews();
            bottomView.setVisibility(View.GONE);
            this.bottomContentShown = false;
            return false;
        }

    }

    @Override
    public void reset() {
        if (bottomView != null) {
            // Only the wrapper is removed from the bottom bar, not the bar itself or its other
            // children.
            bottomView.removeView(bottomContent);
        }
        if (floatCoverLayout != null) {
            floatCoverLayout.removeAllViews();
            floatCoverLayout = null;
        }
        bottomView = null;
        bottomContent = null;
        coverShown = false;
        bottomContentShown = false;
        super.reset();
    }
}
