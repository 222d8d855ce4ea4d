/*
 * Marker configuration for a door annotation, recommended or not, drawn with a caller-supplied
 * icon. The zoom level sets both the avoidance strategy and whether the text is shown, and a door
 * with its text shown reports isMovable as false. Order and z-index are built from the door type,
 * the traffic status value and the rank given by the widget.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk_ui.map.custom.inner.DoorAnnotationTrafficStatus;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerDealStrategy;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerType;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DoorConfigInfo extends MarkerConfigInfo {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DoorType {

    }

    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_NON_RECOMMEND = 3;

    DoorAnnotationTrafficStatus trafficStatus;
    private boolean shown = false;

    private int typeCode = 0;

    /**
     * Any type other than TYPE_RECOMMEND, TYPE_NON_RECOMMEND included, becomes NON_RECOMMEND with
     * typeCode 1; TYPE_RECOMMEND gives typeCode 2.
     */
    public DoorConfigInfo(final DoorAnnotationTrafficStatus trafficStatus, @DoorType final int type, final BitmapDescriptor icon, final String text, final LatLng position, float anchorX, float anchorY) {
        super(icon, text, position, anchorX, anchorY);
        if (type == TYPE_RECOMMEND) {
            this.type = MarkerType.RECOMMEND;
            typeCode = 2;
        } else {
            this.type = MarkerType.NON_RECOMMEND;
            typeCode = 1;
        }
        this.trafficStatus = trafficStatus;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void setZIndex(final int index) {
        // A recommended door (typeCode 2) with traffic value 3 at rank 5 gets 1100000 + 20000 +
        // 3000 + 5 = 1123005, so at equal traffic value and rank recommended doors sort above
        // non-recommended ones.
        this.zIndex = 1100000 + typeCode * 10000 + trafficStatus.getValue() * 1000 + index;
    }

    @Override
    public void buildOptions(final Context context) {
        if (this.hasIcon()) {
            options = new MarkerOptions()
                    .icon(icon)
                    .position(new LatLng(position.latitude, position.longitude))
                    .infoWindowEnable(false)
                    .anchor(anchorX, anchorY)
                    .zIndex(order);
        }
    }

    @Override
    public void onZoomChanged(final float zoom) {
        if (this.type == MarkerType.RECOMMEND) {
            // Recommended doors are hidden up to midZoomA, compete without text up to midZoomB,
            // and compete with text above it.
            if (zoom <= UiConstants.MarkerParam.midZoomA) {
                this.shown = false;
                this.strategy = MarkerDealStrategy.hidden;
            } else if (zoom <= UiConstants.MarkerParam.midZoomB) {
                this.shown = false;
                this.strategy = MarkerDealStrategy.move;
            } else {
                this.shown = true;
                this.strategy = MarkerDealStrategy.move;
            }
        } else {
            //非推荐车门在高缩放级别时显示文字并参与避让，否则隐藏
            if (zoom > UiConstants.MarkerParam.highZoomA) {
                this.shown = true;
                this.strategy = MarkerDealStrategy.move;
            } else {
                this.shown = false;
                this.strategy = MarkerDealStrategy.hidden;
            }
        }

        // Empty text overrides the zoom result, so such a door never shows text and stays movable.
        if (TextUtils.isEmpty(this.text)) {
            this.shown = false;
        }
    }

    @Override
    public void setOrder(final int index) {
        // Recommended doors sit 1000 above non-recommended ones at the same rank in the route-high
        // layer.
        order = UiConstants.MarkerIndex.zIndexRouteHigh + typeCode * 1000 + index;
        // Marks dirty only when the order really changed, so an unchanged order does not force a
        // map update.
        if (options != null && order != options.getZIndex()) {
            options.zIndex(order);
            setDirty(true);
        }
    }

    @Override
    public boolean isMovable() {
        return !this.shown;
    }

    @Override
    public boolean hasIcon() {
        return icon != null;
    }

    public boolean isShown() {
        return shown;
    }
}
