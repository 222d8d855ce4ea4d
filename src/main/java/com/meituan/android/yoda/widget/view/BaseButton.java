/*
 * A button that keeps its statistics fields in its own ICollectionImpl and reports each click
 * through StatisticsModel before the normal click handling runs. The constructors leave the text
 * colour alone; initStyle must be called to apply the configured primary colour. Every getter and
 * setter only forwards to the impl, so this class adds no checks on the field values.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.model.StatisticsModel;

/**
 * Button that carries statistics fields for StatisticsModel; each ICollection method delegates to
 * this view's own ICollectionImpl, like BaseView.
 */
public class BaseButton extends AppCompatButton implements StatisticsModel.ICollection {

    /**
     * Each button has its own store, so fields set on one button never show on another.
     */
    private final StatisticsModel.ICollectionImpl collectionImpl = new StatisticsModel.ICollectionImpl();

    /**
     * None of the constructors applies the theme colour; initStyle does that separately.
     */
    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The text takes the verification pages' theme colour (the SDK's own when none is configured). */
    public void initStyle() {
        setTextColor(UIConfigEntrance.getInstance().getPrimaryColor());
    }

    /** A click is reported with this button's fields before the click listener runs. */
    @Override
    public boolean performClick() {
        // The report comes before super.performClick, so it is recorded even if the click listener
        // throws or closes the page.
        StatisticsModel.from(this).reportClick();
        // Returns super's result: true only when a click listener was set and called.
        return super.performClick();
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        // Returns whatever the impl returns, which need not be this button, so a chain of setters
        // continues on that object.
        return collectionImpl.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return collectionImpl.getRequestCode();
    }

    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        return collectionImpl.setBid(bid);
    }

    @Override
    public String getBid() {
        return collectionImpl.getBid();
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        // Stored as an int, so there is no null state; a getter read before any set gives whatever
        // the impl starts with.
        return collectionImpl.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return collectionImpl.getConfirmType();
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String pageCid) {
        return collectionImpl.setPageCid(pageCid);
    }

    @Override
    public String getPageCid() {
        return collectionImpl.getPageCid();
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
        // A long, as the page's duration is kept as a whole number of time units rather than a
        // string.
        return collectionImpl.setPageDuration(pageDuration);
    }

    @Override
    public long getPageDuration() {
        return collectionImpl.getPageDuration();
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return collectionImpl.setAction(action);
    }

    @Override
    public String getAction() {
        return collectionImpl.getAction();
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String pageInfoKey) {
        return collectionImpl.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        // The last forwarding pair; adding a field to ICollection means adding a matching pair
        // here and in the other views that implement it.
        return collectionImpl.getPageInfoKey();
    }
}
