package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.graphics.Canvas;
import com.meituan.sankuai.navisdk.place.ui.TrafficBarView;

/**
 * Draws the traffic bar of the route for the traffic bar view.
 */
public interface ITrafficBarProxy {

    void onDraw(Canvas canvas);

    void initTrafficBarView(TrafficBarView trafficBarView, Context context);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
}
