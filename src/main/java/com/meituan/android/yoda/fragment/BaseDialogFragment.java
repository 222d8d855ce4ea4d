package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.YodaVerifyCallback;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the verify pages shown as a dialog over the pages' activity (the image captcha):
 * it reads the verification (page data, the caller's listener) from Global by the "request_code"
 * argument. A passed check (verifyCallback) ends the verification with the server's response
 * code; any error goes to onVerifyError; leaving the dialog tells the caller it was cancelled.
 * When the dialog ends, so does the activity under it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected String requestCode;
    /** The verification that this one was started before, if any ("pre_request_code"). */
    protected String preRequestCode;
    /** The server path of this dialog's requests: the page data's "action". */
    protected String token;
    @Nullable
    protected CallerPackage pageInfo;
    /** The caller's listener: a passed check or a cancel reaches it. */
    @Nullable
    protected YodaResponseListener listener;
    /** Those told of an error that ends the verification. */
    protected final List<WeakReference<YodaResponseListener>> listeners = new ArrayList<>();
    private boolean stopped;
    private boolean ended;

    protected final YodaVerifyCallback verifyCallback = new YodaVerifyCallback() {
        @Override
        public void onPreVerify(String code) {
            StatisticsModel.create(buildCid("verify")).reportClick();
        }

        @Override
        public void onSuccess(String code, @NonNull YodaResult payload) {
            Object responseCode = payload.data == null ? null : payload.data.get("response_code");
            if (responseCode == null) {
                onVerifyFail(code);
                onVerifyError(code, Utils.getDefaultError());
                return;
            }
            onVerifySuccess(code, responseCode.toString());
            YodaResponseListener caller = listener;
            Global.release(requestCode);
            ended = true;
            if (caller != null) {
                caller.onYodaResponse(requestCode, responseCode.toString());
            }
            dismissDialog();
        }

        @Override
        public void onError(String code, @NonNull Error error) {
            onVerifyError(code, error);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            requestCode = getArguments().getString("request_code");
        }
        pageInfo = Global.get(requestCode);
        Object action = pageInfo == null || pageInfo.result == null || pageInfo.result.data == null
                ? null : pageInfo.result.data.get("action");
        token = action == null ? "" : action.toString();
        listener = pageInfo == null ? null : pageInfo.listener;
        listeners.clear();
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    protected final boolean isStopped() {
        return stopped;
    }

    /** The statistics of a click on the element bid of this dialog. */
    protected final Map<String, Object> buildCid(String bid) {
        Map<String, Object> info = new HashMap<>();
        info.put("requestCode", requestCode);
        info.put("bid", bid);
        info.put("cid", getPageCid());
        info.put("confirmType", getType());
        info.put("action", token);
        return info;
    }

    protected final void recordView(View view, String bid) {
        if (view instanceof StatisticsModel.ICollection) {
            ((StatisticsModel.ICollection) view).setBid(bid).setRequestCode(requestCode)
                    .setPageCid(getPageCid()).setConfirmType(getType());
        }
    }

    /** The dialog closes, and the activity under it finishes. */
    public void close() {
        releaseViews();
        dismissAllowingStateLoss();
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The verification ended (passed, or refused for good): the dialog goes. */
    protected final void dismissDialog() {
        ended = true;
        close();
    }

    /** The user leaves the verification: the caller hears that it was cancelled. */
    protected final void cancelDialog() {
        if (!ended) {
            ended = true;
            YodaResponseListener caller = listener;
            Global.release(requestCode);
            onVerifyCancel(requestCode);
            if (caller != null) {
                caller.onCancel(requestCode);
            }
        }
        close();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        cancelDialog();
    }

    protected abstract void verifyCaptcha(String code);

    protected abstract void onVerifySuccess(String requestCode, String result);

    protected abstract void onVerifyError(String requestCode, Error error);

    /** The server took the check but gave no response code. */
    protected abstract void onVerifyFail(String requestCode);

    protected abstract void onVerifyEvent(String requestCode, int eventType, @Nullable Bundle data);

    protected abstract void onVerifyCancel(String requestCode);

    abstract String getPageCid();

    abstract int getType();

    /** Drops the views' listeners and references as the dialog closes. */
    abstract void releaseViews();
}
