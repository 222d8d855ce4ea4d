/*
 * Handles the page-data response for a verification session. A type of 1 or 71 starts the matching
 * confirm flow after storing the response, this callback and the listener in Global under the
 * uuid; every other outcome ends in listener.onError. The activity is held weakly and checked for
 * availability before use.
 */
package com.meituan.android.yoda.callbacks;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public class CompatYodaPageDataCallback extends AbstractPageDataCallback {

    /**
     * Weak, so this callback does not keep the activity reachable; getActivity returns null once
     * it is collected or unavailable.
     */
    private WeakReference<FragmentActivity> activityRef;
    private YodaResponseListener listener;

    public CompatYodaPageDataCallback(FragmentActivity activity, YodaResponseListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    public void onSuccess(String uuid, @NonNull YodaResult data) {

        if (data.data != null) {
            Object typeStr = data.data.get("type");
            String type = typeStr == null ? null : typeStr.toString();
            if (!TextUtils.isEmpty(type)) {
                // Any exception from parsing or from the confirm flow is printed and the code
                // falls through to the error handling below.
                try {
                    int t = Utils.parseInt(type);
                    //t为1和71时走确认流程
                    if ((t == 1 || t == 71) && getActivity() != null) {
                        CallerPackage callerPackage = new CallerPackage();
                        //包含data数据、回调以及响应监听
                        callerPackage.result = data;
                        callerPackage.callback = this;
                        callerPackage.listener = listener;
                        // The package is put in Global before confirm is called, so it is already
                        // stored under uuid when the confirm flow starts.
                        Global.putCallerPackage(uuid, callerPackage);
                        ConfirmFactory.getConfirm(t).confirm(0,
                                uuid, getActivity(), -1, listener, null);
                        // Returning skips error reporting; a type other than 1 or 71, a missing
                        // activity or a thrown exception reaches it.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A server-supplied error is forwarded as is; without one, the tips string is recorded in
        // ErrorStorage and a default error is reported.
        if (data.error!=null) {
            if (listener != null) {
                listener.onError(uuid, data.error);
            }
        } else {
            StatisticsModel.ErrorStorage.getInstance().save(Utils.getString(R.string.yoda_compact_data_tips1), this, null);
            if (listener != null) {
                listener.onError(uuid, Utils.getDefaultError());
            }
        }
    }

    @Override
    public void onError(String uuid, @NonNull com.meituan.android.yoda.retrofit.Error error) {
        if (listener != null) {
            listener.onError(uuid, error);
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    private FragmentActivity getActivity() {
        return activityRef == null || ViewUtil.isActivityUnavailable(activityRef.get()) ? null : activityRef.get();
    }
}
