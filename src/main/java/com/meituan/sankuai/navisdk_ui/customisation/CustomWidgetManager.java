/*
 * Keeps a map from integer widget keys to the widget class used for each slot. setWidget and
 * removeWidget accept only the eleven listed keys; any other key, including 2, throws. A null
 * class or a removal stores the RemovedWidget placeholder. getWidgetClass returns null for a key
 * that was never set, so callers can tell an unset slot from a removed one. Both setters return
 * this for chaining.
 */
package com.meituan.sankuai.navisdk_ui.customisation;

import android.util.ArrayMap;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomWidgetManager {

    /**
     * A later call for the same key overwrites the earlier class.
     */
    private final ArrayMap<Integer, Class<? extends IDefaultCustomAbleWidget>> widgetClasses = new ArrayMap<>();

    @IntDef({WIDGET_TYPE_1, WIDGET_TYPE_3, WIDGET_TYPE_4, WIDGET_TYPE_5, WIDGET_TYPE_6,WIDGET_TYPE_7,WIDGET_TYPE_8,WIDGET_TYPE_9,WIDGET_TYPE_10,WIDGET_TYPE_11,WIDGET_TYPE_12})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CustomWidgetKey {
    }

    public static final int WIDGET_TYPE_1 = 1;
    public static final int WIDGET_TYPE_3 = 3;
    public static final int WIDGET_TYPE_4 = 4;
    public static final int WIDGET_TYPE_5 = 5;
    public static final int WIDGET_TYPE_6 = 6;
    public static final int WIDGET_TYPE_7 = 7;
    public static final int WIDGET_TYPE_8 = 8;
    public static final int WIDGET_TYPE_9 = 9;
    public static final int WIDGET_TYPE_10 = 10;
    public static final int WIDGET_TYPE_11 = 11;
    public static final int WIDGET_TYPE_12 = 12;

    /**
     * Marks the slot as removed by storing RemovedWidget rather than deleting the entry.
     */
    public CustomWidgetManager removeWidget(@CustomWidgetKey int key) throws Exception {

        if (isValidWidgetType(key, null)) {
            widgetClasses.put(key, RemovedWidget.class);
            return this;
        }
        throw new Exception("传入的 类型索引 和 组件信息");
    }

    public CustomWidgetManager setWidget(@CustomWidgetKey int key, @Nullable Class<? extends IDefaultCustomAbleWidget> clazz) throws Exception {

        if (isValidWidgetType(key, clazz)) {
            widgetClasses.put(key, clazz == null ? RemovedWidget.class : clazz);
            return this;
        }
        throw new Exception("传入的 类型索引 和 组件信息");

    }

    /**
     * Only the key is checked; the class argument does not affect the result.
     */
    private boolean isValidWidgetType(@CustomWidgetKey int key, Class<? extends IDefaultCustomAbleWidget> clazz) {
        switch (key) {
            case WIDGET_TYPE_1:
            case WIDGET_TYPE_3:
            case WIDGET_TYPE_4:
            case WIDGET_TYPE_5:
            case WIDGET_TYPE_6:
            case WIDGET_TYPE_7:
            case WIDGET_TYPE_8:
            case WIDGET_TYPE_9:
            case WIDGET_TYPE_10:
            case WIDGET_TYPE_11:
            case WIDGET_TYPE_12:
                return true;
            default:
                return false;
        }
    }

    @Nullable
    public Class<? extends IDefaultCustomAbleWidget> getWidgetClass(@CustomWidgetKey int key) {
        return widgetClasses.get(key);
    }

    /**
     * Placeholder whose click does nothing and which never asks to be always shown.
     */
    public static class RemovedWidget implements IDefaultCustomAbleWidget {

        @Override
        public void onClickWithUIState(int uiState) {
            // do nothing
        }

        @Override
        public boolean alwaysShow() {
            return false;
        }
    }

}
