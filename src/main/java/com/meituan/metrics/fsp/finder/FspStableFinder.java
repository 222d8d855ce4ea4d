/*
 * Scans an FspBean's samples from newest to oldest and picks the latest one whose on-screen view
 * area exceeds a configured share of the screen. When such a sample exists, its sample time
 * becomes the bean's end time and the bean is enabled; otherwise the bean's end time and enabled
 * state are left untouched. setConfig must run before locate, because locate reads its thresholds
 * from the config.
 */
package com.meituan.metrics.fsp.finder;

import android.graphics.Rect;
import android.view.View;

import com.meituan.metrics.fsp.FspBean;
import com.meituan.metrics.fsp.FspConfig;
import com.meituan.metrics.fsp.FspItemBean;
import com.meituan.metrics.fsp.FspUtils;
import com.meituan.metrics.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class FspStableFinder implements FspFinderImpl {
    public FspConfig config;

    FspStableFinder() {
    }

    @Override public void setConfig(FspConfig config) {
        this.config = config;
    }

    @Override
    public void locate(FspBean bean) {
        String pageName = bean.getPageName();
        int fspType = bean.getFspType();
        long drawTime = bean.getDrawTime();

        // Too few pending views ends the search at once; config is dereferenced here, so it must
        // already be set.
        if (bean.getPendingViewCount() < config.getMinViewCount(pageName)) {
            return;
        }

        Rect screen = bean.getScreenRect();
        if (screen == null || screen.width() == 0 || screen.height() == 0) {
            return;
        }
        // Threshold area in pixels, truncated by the int cast; e.g. a 1080x1920 screen with ratio
        // 0.5 gives 1036800.
        int defaultSquare = (int) (screen.width() * screen.height() * config.getAreaRatio(bean.getPageName()));

        int itemIndex = -1;
        List<FspItemBean> items = bean.getItems();
        // Walking backwards makes the chosen sample the latest that qualifies, not the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            FspItemBean itemBean = items.get(i);
            // 类型为3且有绘制时间时，跳过绘制时间之后的采样点
            if (fspType == 3 && drawTime > 0 && itemBean.getSampleTime() > drawTime) {
                continue;
            }

            int maxVisibleArea;
            int currentArea = 0;
            for (int j = 0; j < itemBean.getViews().size(); j ++) {
                // Views and viewRects are parallel by index; viewIds and exposedRects get exactly
                // one entry per view, 0 and null for excluded views, so all four lists stay
                // aligned.
                if (FspUtils.isViewIncluded((View) ((WeakReference) itemBean.getViews().get(j)).get())) {
                    // 与屏幕无交集的View按0填入
                    maxVisibleArea = 0;

                    Rect viewRect = ViewUtils.getIntersectRect(itemBean.getViewRects().get(j), screen);
                    if (viewRect != null) {
                        maxVisibleArea = viewRect.width() * viewRect.height();
                    }
                    currentArea += maxVisibleArea;

                    itemBean.getViewIds().add(maxVisibleArea);
                    itemBean.getExposedRects().add(viewRect);
                } else {
                    itemBean.getViewIds().add(0);
                    itemBean.getExposedRects().add(null);
                }
            }
            // Stores the summed visible area on the item, whether or not it passes the threshold.
            items.get(i).setSampleType(currentArea);
            if (currentArea > defaultSquare) {
                itemIndex = i;
                break;
            }
        }

        // 如果都没找到，本次放弃
        if (itemIndex >= 0) {
            // 以找到的采样点时间作为结束时间
            bean.setEndTime(bean.getItems().get(itemIndex).getSampleTime());
            bean.setEnabled(true);
        }
    }
}
