/*
 * Holds the shared event names, prop keys, data keys, an index sentinel and layout choices used by
 * the list component. It also declares two source-only annotations that limit int and string
 * parameters to the declared orientation and layout values. MListScrollEvent reads the scroll
 * event names from here.
 */
package com.meituan.android.mrn.component.list.common;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MListConstant {

    /**
     * These JS event names are what JS receives. MListScrollEvent.MListEventType maps the five
     * scroll, drag and momentum names to enum constants, so changing a value here changes the name
     * JS sees.
     */
    public static final String EVENT_SCROLL = "onScroll";

    public static final String EVENT_SCROLL_BEGIN_DRAG = "onScrollBeginDrag";

    public static final String EVENT_SCROLL_END_DRAG = "onScrollEndDrag";

    public static final String EVENT_MOMENTUM_SCROLL_BEGIN = "onMomentumScrollBegin";

    public static final String EVENT_MOMENTUM_SCROLL_END = "onMomentumScrollEnd";

    public static final String EVENT_END_REACHED = "onEndReached";

    public static final String EVENT_VIEWABLE_ITEMS_CHANGED = "onViewableItemsChanged";

    public static final String PROP_SEND_MOMENTUM_EVENTS = "sendMomentumEvents";

    public static final long SCROLL_EVENT_THROTTLE = 20;

    /**
     * Sentinel -1 for no index. It lies outside the 0-based range, so any index check must test
     * for it before using the value.
     */
    public static final int INVALID_INDEX = -1;
    public static final String PROP_NUM_COLUMNS = "numColumns";
    public static final String PROP_ORIENTATION = "orientation";
    public static final String PROP_REVERSE_LAYOUT = "reverseLayout";
    public static final String PROP_SCROLL_ENABLED = "scrollEnabled";
    public static final String PROP_ON_END_REACHED_THRESHOLD = "onEndReachedThreshold";
    public static final String PROP_STICKY_SECTION_HEADERS_ENABLED = "stickySectionHeadersEnabled";
    public static final String PROP_NESTED_SCROLL_ENABLED = "nestedScrollEnabled";
    public static final String PROP_CONTENT_PADDING = "contentPadding";

    /**
     * Short keys are used exactly as written; changing a string breaks any lookup that reads the
     * same key.
     */
    public static final String KEY_LIF = "lif";
    public static final String KEY_LFOR = "lfor";
    public static final String KEY_LNOTIF = "lnotif";
    public static final String KEY_LIFN = "lifn";
    public static final String KEY_ITEM = "item";
    public static final String KEY_INDEX = "index";
    public static final String KEY_TPL_ID = "tplId";
    public static final String KEY_DSL = "dsl";
    public static final String KEY_DATA = "data";
    public static final String KEY_TITLE = "title";


    public static final String LAYOUT_LINEAR = "linear";
    public static final String LAYOUT_GRID = "grid";
    public static final String LAYOUT_STAGGER = "stagger";

    /**
     * These two values, 0 and 1, are the only ones OrientationMode admits.
     */
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    /**
     * With SOURCE retention the annotation is dropped at compile time. It only lets lint and the
     * IDE flag other ints; nothing checks the range at runtime.
     */
    @IntDef({ORIENTATION_VERTICAL, ORIENTATION_HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {
    }

    /**
     * This works like OrientationMode but for strings: only linear, grid or stagger pass the lint
     * check, and nothing is enforced at runtime.
     */
    @StringDef({LAYOUT_LINEAR, LAYOUT_GRID, LAYOUT_STAGGER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutManagerType {
    }


}
