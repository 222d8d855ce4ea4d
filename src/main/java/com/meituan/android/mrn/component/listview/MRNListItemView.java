/*
 * A React Native view group used as one row of a native list. It sizes itself from where its
 * children already sit, tells a listener the position it was last given whenever a touch is
 * released, and sends position changes to JavaScript as an onUpdateItemPosition event. A caller
 * assigns a position with updateItemPosition(position, true), which records it, dispatches the
 * event through the UIManager's EventDispatcher and hides the row. The row stays invisible until
 * MRNListItemViewManager applies the itemPositionInfo prop, which makes it visible again.
 */
package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

public class MRNListItemView extends ReactViewGroup {

    public static final String EVENT_UPDATE_ITEM_POSITION = "onUpdateItemPosition";

    /**
     * The position handed to the listener on ACTION_UP; it stays -1 until updateItemPosition is
     * called with requestLayout true.
     */
    private int selectedIndex = -1;
    private int viewType;
    private OnSelectIndex onSelectIndex;
    private EventDispatcher eventDispatcher;

    public MRNListItemView(Context context) {
        super(context);
        // The context must be a ReactContext or this cast throws; the dispatcher is looked up once
        // and reused for every position event.
        eventDispatcher = ((ReactContext)getContext())
                .getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are not measured here: the size is the furthest right and bottom edge of the
        // children as already placed and measured, plus each child's own padding. A child at left
        // 10 with measured width 100 and padding 4 on each side gives a width of 118; with no
        // children the size is 0 by 0.
        int width = 0, height = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            width = Math.max(width, child.getLeft() + child.getMeasuredWidth()
                    + child.getPaddingLeft() + child.getPaddingRight());
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            height = Math.max(height, child.getTop() + child.getMeasuredHeight()
                    + child.getPaddingTop() + child.getPaddingBottom());
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The listener runs after the children have handled the event, whatever they returned, and
        // only for a plain ACTION_UP.
        boolean result = super.dispatchTouchEvent(event);
        if (MotionEvent.ACTION_UP == event.getAction() && onSelectIndex != null) {
            onSelectIndex.onIndexSelected(this, selectedIndex);
        }
        return result;
    }

    public interface OnSelectIndex {
        void onIndexSelected(MRNListItemView itemView, int index);
    }

    public void setOnSelectIndex(OnSelectIndex onSelectIndex) {
        this.onSelectIndex = onSelectIndex;
    }

    public void updateItemPosition(int position, boolean requestLayout) {
        // With false nothing happens, not even recording the position.
        if (requestLayout) {
            selectedIndex = position;
            eventDispatcher.dispatchEvent(new UpdateItemPositionEvent(getId(), position));
            setVisibility(INVISIBLE);
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    private static class UpdateItemPositionEvent extends Event<UpdateItemPositionEvent> {

        private final int position;

        private UpdateItemPositionEvent(int viewTag, int position) {
            super(viewTag);
            this.position = position;
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            WritableMap eventData = Arguments.createMap();
            // JavaScript receives the payload as { position }.
            eventData.putInt("position", position);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
        }

        @Override
        public String getEventName() {
            return EVENT_UPDATE_ITEM_POSITION;
        }
    }

}
