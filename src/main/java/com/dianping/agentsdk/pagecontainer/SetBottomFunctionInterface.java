package com.dianping.agentsdk.pagecontainer;

import android.view.View;

/**
 * A page container with a bar fixed at its bottom: the view to show there (null hides the bar);
 * true when one is shown.
 */
public interface SetBottomFunctionInterface {

    boolean setBottomView(View view);
}
