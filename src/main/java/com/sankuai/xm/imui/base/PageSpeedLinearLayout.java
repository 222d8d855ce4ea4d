/*
 * A LinearLayout that reports a page-drawn event once, after its first dispatchDraw, for the page
 * name and session set through setPageInfo.
 */
package com.sankuai.xm.imui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.common.report.UIPagesStatisticsContext;

/**
 * 统计页面加载时间
 */
public class PageSpeedLinearLayout extends LinearLayout {
    private boolean pageReported;
    private SessionId sessionId;
    private String pageName;

    public PageSpeedLinearLayout(Context context) {
        super(context);
    }

    public PageSpeedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PageSpeedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the first draw. A null session or an empty name suppresses the report.
     */
    public void setPageInfo(String pageName, SessionId sessionId) {
        this.pageName = pageName;
        this.sessionId = sessionId;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The flag is set before the check, so a draw that happens before setPageInfo uses up the
        // single report and nothing is sent later.
        if (!pageReported) {
            pageReported = true;
            if (sessionId != null && !TextUtils.isEmpty(pageName)) {
                // layout第一次绘制完成时上报
                UIPagesStatisticsContext.onPageDrawn(pageName, sessionId, false);
            }
        }
    }
}
