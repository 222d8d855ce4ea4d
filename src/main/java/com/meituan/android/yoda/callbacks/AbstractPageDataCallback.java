package com.meituan.android.yoda.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;

/**
 * Receives a verification's page data for the activity that asked for it.
 */
public abstract class AbstractPageDataCallback implements IRequestListener<YodaResult> {
    public abstract FragmentActivity getFragmentActivity();
}
