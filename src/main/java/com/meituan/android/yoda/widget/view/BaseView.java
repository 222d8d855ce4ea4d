/*
 * Plain View that carries statistics fields by implementing StatisticsModel.ICollection,
 * forwarding every getter and setter to one private ICollectionImpl. The constructors pass
 * straight through to View, and the four-argument one is marked as needing API 21 or later.
 * Setters return whatever the impl returns, so chained calls continue on the impl's return value,
 * not necessarily on this view.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.model.StatisticsModel;

public class BaseView extends View implements StatisticsModel.ICollection {

    /**
     * Created per instance, so each view keeps its own request code, bid, page and action values.
     */
    private StatisticsModel.ICollectionImpl collectionImpl = new StatisticsModel.ICollectionImpl();

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String requestCode) {
        return collectionImpl.setRequestCode(requestCode);
    }

    @Override
    public String getBid() {
        return collectionImpl.getBid();
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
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
    public String getRequestCode() {
        return collectionImpl.getRequestCode();
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long pageDuration) {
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
    public StatisticsModel.ICollection setBid(String bid) {
        return collectionImpl.setBid(bid);
    }

    @Override
    public String getPageCid() {
        return collectionImpl.getPageCid();
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String pageInfoKey) {
        return collectionImpl.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return collectionImpl.getPageInfoKey();
    }
}
