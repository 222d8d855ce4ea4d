/*
 * Requests page data for a uuid through NetworkHelper, with no extra parameters, and passes the
 * result to the callback inherited from BaseCaller.
 */
package com.meituan.android.yoda.callbacks;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;

public final class CompatPageDataCaller extends BaseCaller {
    private static final String TAG = "CompatPageDataCaller";

    public CompatPageDataCaller(FragmentActivity context, @NonNull IRequestListener<YodaResult> listener) {
        super(context, listener);
    }

    @Override
    public void call(String uuid) {
        NetworkHelper.getInstance().fetchPageData(uuid, callback);
    }
}
