/*
 * A React Native-bound map view that passes its map type, resolved map key and dev-mode config to
 * the SDK MapView, and hands extended behaviour to an MRNMapViewDelegate built in the constructor.
 * It reports the time from startTime to its first layout exactly once. Each layout request also
 * queues its own measure and layout pass.
 */
package com.meituan.android.mrn.component.map.view.map;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.android.mrn.component.map.utils.MapUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

/**
 * @Description: MRN绑定的MapView，用于MRN中显示相关扩充
 * ---可以根据情况实现IMRNMapView接口即可，相关的功能放在MRNMapViewDelegate，扩展实现
 */
public class MRNMapView extends MapView implements IMRNMapView {

    private ConvertUtil.MapDisplayConfig mapDisplayConfig;
    private long startTime;
    /**
     * Built once in the constructor from this view, the context, the display config and the
     * options; onLayout reads its report extras.
     */
    private MRNMapViewDelegate<MRNMapView> mapViewDelegate;
    private int mapType;
    // 只在首次布局时上报一次
    private boolean hasLoggedLayout = false;

    public MRNMapView(@NonNull ThemedReactContext context, int mapType, MRNMapExtraProvider extraDataProvider, long startTime, String mapKey, String devModeConfig, MRNMapViewOptions mapOptions, String bridgeId) {
        super(context, mapType, Platform.MRN, MapUtils.resolveMapKey(mapKey, extraDataProvider), devModeConfig);
        this.mapType = mapType;
        this.startTime = startTime;
        // Computed before the delegate is created because the delegate receives the same config
        // object that onLayout later logs.
        mapDisplayConfig = ConvertUtil.getMapDisplayConfig(context);
        this.mapViewDelegate = new MRNMapViewDelegate<>(bridgeId, this, context, extraDataProvider, mapDisplayConfig, startTime, false, mapOptions);
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public MRNMapViewDelegate getMapViewDelegate() {
        return mapViewDelegate;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!hasLoggedLayout) {
            // startTime must come from the elapsedRealtime clock for this difference to mean
            // anything; for example, a start at 1000 ms and a first layout at 1350 ms logs 350.
            MRNLog.logFirstLayout(mapType, mapDisplayConfig, SystemClock.elapsedRealtime() - startTime, false, mapViewDelegate.getReportExtra());
            hasLoggedLayout = true;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Queues a measure at the view's current width and height with EXACTLY specs, then a
        // layout at its current bounds, so the map is laid out without waiting for a parent layout
        // pass.
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

}
