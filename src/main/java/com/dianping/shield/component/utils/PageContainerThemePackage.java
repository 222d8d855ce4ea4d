package com.dianping.shield.component.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.shield.component.R;
import com.dianping.shield.component.widgets.internal.DefaultHeaderLoadingView;
import com.dianping.shield.component.widgets.internal.GCLoadingView;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.shield.theme.LoadingCreator;

/**
 * A page-container theme: the layout of the load/error/empty view (0 for none) and the text its
 * error state shows by default, the pull-to-refresh header, and the loading views' makers (none
 * in this app's themes, so the containers use LoadingDefaultCreator).
 */
public class PageContainerThemePackage {

    public int getLoadErrorEmptyLayoutRes() {
        return R.layout.voyager_load_error_empty_layout;
    }

    public String getDefaultErrorText() {
        return "网络连接失败 点击重新加载";
    }

    public HeaderLoadingViewCreator getHeaderLoadingViewCreator() {
        return new HeaderLoadingViewCreator() {
            @Override
            public GCLoadingView createView(Context context, AttributeSet attrs) {
                return new DefaultHeaderLoadingView(context, attrs);
            }
        };
    }

    public LoadingCreator getLoadingCreator() {
        return null;
    }

    public LoadingAndLoadingMoreCreator getLoadingAndLoadingMoreCreator() {
        return null;
    }

    /** Makes the header a pull-to-refresh list shows as it is pulled. */
    public interface HeaderLoadingViewCreator {
        GCLoadingView createView(Context context, AttributeSet attrs);
    }
}
