/*
 * Adds page-idle reporting and exposure tracking to a ViewPager. The constructors register one
 * page-change listener, which calls the adapter's onPageIdle once on the first scroll callback and
 * again on each page selection. setAdapter stores the adapter as the idle listener when it
 * implements the nested interface. It also hands a NovaPagerAdapter the expose block id, which
 * comes from the XML attribute or from setExposeBlockId. onExpose asks that adapter for its
 * ExposeViewInfo and reports the view and index through GAHelper. The GA dotter methods all
 * delegate to a proxy that shares the public gaUserInfo.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.judas.GAViewDotterProxy;
import com.dianping.judas.R;
import com.dianping.judas.expose.ExposeViewInfo;
import com.dianping.judas.interfaces.GAViewDotter;
import com.dianping.judas.interfaces.OnExposeListener;
import com.meituan.android.common.statistics.entity.EventInfo;

public class NovaViewPager extends ViewPager implements GAViewDotter, OnExposeListener {
    /**
     * Receives the position of the page to treat as settled, from the first scroll callback and
     * from each selection.
     */
    interface OnViewPagerIdleListener {
        public void onPageIdle(int idlePage);
    }

    /**
     * Never reset, so only the first onPageScrolled of this instance reaches the idle listener;
     * later scrolls report only through onPageSelected.
     */
    private boolean firstScrollDone = false;
    private OnViewPagerIdleListener idleListener;

    /**
     * Declared before the proxy field, so it is already built when the proxy initializer below
     * receives it.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();

    /**
     * Every GAViewDotter method of this class forwards here, so the proxy owns the tracking state.
     */
    private GAViewDotterProxy gaViewDotterProxy = new GAViewDotterProxy(this, gaUserInfo);

    public NovaViewPager(Context context) {
        super(context);
        addPageChangeListener();
    }

    public NovaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPageChangeListener();
        // Runs after the listener is added; it only fills exposeBlockId, which stays null when the
        // attribute is absent.
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.judas);
        exposeBlockId = a.getString(R.styleable.judas_exposeBlockId);

        // The TypedArray must be recycled once the string is read.
        a.recycle();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // A new adapter that does not implement the interface leaves any earlier idleListener in
        // place.
        if (adapter instanceof OnViewPagerIdleListener) {
            idleListener = (OnViewPagerIdleListener) adapter;
        }

        //设置expose blockId
        if(adapter instanceof NovaPagerAdapter){
            NovaPagerAdapter novaPagerAdapter = (NovaPagerAdapter)adapter;
            // The adapter gets the id only at this moment, so a later setExposeBlockId changes
            // only what onExpose reports.
            novaPagerAdapter.setExposeBlockId(exposeBlockId);
        }
    }

    private void addPageChangeListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The first callback, whatever its offset, reports the position as idle; a
                // listener set after it fired never gets this call.
                if (!firstScrollDone) {
                    firstScrollDone = true;
                    if (idleListener != null) {
                        idleListener.onPageIdle(position);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (idleListener != null) {
                    idleListener.onPageIdle(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_DRAGGING:
                    case SCROLL_STATE_SETTLING:
                    default:
                }
            }
        });
    }

    private String exposeBlockId;

    @Override
    public void onExpose(ViewGroup parent) {
        PagerAdapter adapter = this.getAdapter();
        if(adapter instanceof NovaPagerAdapter){
            ExposeViewInfo exposeViewInfo = ((NovaPagerAdapter)adapter).getExposeViewInfo();
            if(exposeViewInfo != null){
                View view = exposeViewInfo.getView();
                if (view != null){
                    // The block id, the adapter's current view and its index are passed together;
                    // without a NovaPagerAdapter or a non-null view nothing is reported.
                    int exposeBlockIndex = exposeViewInfo.getIndex();
                    exposeViewInfo.getViewType();
                    exposeViewInfo.getIdType();
                    GAHelper.instance().exposeView(exposeBlockId, view, exposeBlockIndex);
                }
            }
        }
    }

    public void setExposeBlockId(String exposeBlockId) {
        this.exposeBlockId = exposeBlockId;
    }

    @Override
    public void setGAString(String key) {
        gaViewDotterProxy.setGAString(key);
    }

    @Override
    public void putGAInfo(String attribute, String value) {
        gaViewDotterProxy.putGAInfo(attribute, value);
    }

    @Override
    public void putGAInfoWithIndex(String attr, String value, int index) {
        gaViewDotterProxy.putGAInfoWithIndex(attr, value, index);
    }

    @Override
    public void setGAUserInfo(String key, GAUserInfo info) {
        gaViewDotterProxy.setGAUserInfo(key, info);
    }

    @Override
    public String getGAString() {
        return gaViewDotterProxy.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return gaViewDotterProxy.getGAUserInfo();
    }

    @Override
    public void setEventType(String eventName, EventType type) {
        gaViewDotterProxy.setEventType(eventName, type);
    }

    @Override
    public String getEventString(EventType type) {
        return gaViewDotterProxy.getEventString(type);
    }

    @Override
    public void sendEventInfo(EventInfo eventInfo, EventType eventType) {
        gaViewDotterProxy.sendEventInfo(eventInfo, eventType);
    }

    @Override
    public EventInfo getEventInfo(EventType eventType) {
        return gaViewDotterProxy.getEventInfo(eventType);
    }
}
