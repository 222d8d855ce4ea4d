package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.interfaces.IVerifyNavigator;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.monitor.report.CatMonitorUtil;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.tool.ProgressDialog;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A verify page of one verify type. It reads its verification (page data, verify groups, the
 * caller's listener) from Global by the "request_code" argument; requestInfo and requestVerify
 * send the page's input to the server under the page's action, and the answers come back on the
 * main thread. A passed check ends the verification with the server's response code; an error
 * that ends it for good (Strategy.isFailCode) goes to the caller; any other error is shown and
 * the page may be tried again.
 */
public abstract class BaseFragment extends Fragment implements IActivityMessenger, IActivityLifecycleCallback {
    protected static final String TAG = "BaseFragment";
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected String requestCode;
    @Nullable
    protected CallerPackage pageInfo;
    @Nullable
    protected IVerifyNavigator verifyNavigator;
    /** The verify group this page belongs to, sent with each request. */
    protected int listIndex;
    private ProgressDialog progressDialog;
    /** Each open launch report (command and sub-tag): when it started and its status so far. */
    private final Map<String, long[]> launchReports = new HashMap<>();

    public final IRequestListener<YodaResult> verifyListener = new IRequestListener<YodaResult>() {
        @Override
        public void onSuccess(String code, @NonNull YodaResult payload) {
            Object responseCode = payload.data == null ? null : payload.data.get("response_code");
            if (responseCode != null) {
                onVerifySuccess(code, responseCode.toString());
                finishVerification(code, responseCode.toString());
            } else {
                onVerifyError(code, Utils.getDefaultError());
            }
        }

        @Override
        public void onError(String code, @NonNull Error error) {
            onVerifyError(code, error);
        }
    };

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        super.onAttach(context);
        if (context instanceof IVerifyNavigator) {
            verifyNavigator = (IVerifyNavigator) context;
        }
        Bundle args = getArguments();
        if (args != null) {
            requestCode = args.getString("request_code");
            listIndex = args.getInt("list_index", 0);
        }
        pageInfo = Global.get(requestCode);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        verifyNavigator = null;
    }

    @Override
    public void onDestroyView() {
        clearResources();
        hideProgress();
        super.onDestroyView();
    }

    /** The server path of this page's requests: the page data's "action". */
    protected String getAction() {
        Object action = pageInfo == null || pageInfo.result == null || pageInfo.result.data == null
                ? null : pageInfo.result.data.get("action");
        return action == null ? "" : action.toString();
    }

    public final void requestInfo(HashMap<String, String> data, IRequestListener<YodaResult> listener) {
        NetworkHelper.getInstance().requestInfo(TAG, getVerifyType(), getAction(), requestCode,
                String.valueOf(listIndex), data, onMainThread(listener));
    }

    public final void requestVerify(HashMap<String, String> data, IRequestListener<YodaResult> listener) {
        NetworkHelper.getInstance().verify(TAG, getVerifyType(), getAction(), requestCode,
                String.valueOf(listIndex), data, onMainThread(listener));
    }

    private IRequestListener<YodaResult> onMainThread(IRequestListener<YodaResult> listener) {
        return new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String code, @NonNull YodaResult payload) {
                handler.post(() -> {
                    if (isAdded()) {
                        listener.onSuccess(code, payload);
                    }
                });
            }

            @Override
            public void onError(String code, @NonNull Error error) {
                handler.post(() -> {
                    if (isAdded()) {
                        listener.onError(code, error);
                    }
                });
            }
        };
    }

    /**
     * True when the error was dealt with here: the verification ended for good (the caller gets
     * the error and the page closes). Otherwise its message is shown when showTip is set, and
     * the page goes on.
     */
    protected final boolean handleError(String code, Error error, boolean showTip) {
        if (error == null) {
            return false;
        }
        if (Strategy.isFailCode(error.code)) {
            Utils.showToastMessage(getActivity(), error.message);
            YodaResponseListener listener = pageInfo == null ? null : pageInfo.listener;
            Global.release(requestCode);
            if (listener != null) {
                listener.onError(requestCode, error);
            }
            finishActivity();
            return true;
        }
        if (showTip) {
            Utils.showToastMessage(getActivity(), error.message);
        }
        return false;
    }

    /**
     * The page data's "prompt" as a Prompt: given as an object of the type asked for, or as its
     * JSON text; null when the answer has none that reads.
     */
    @Nullable
    protected final Prompt parsePrompt(YodaResult result, Class<?> type) {
        Object prompt = result == null || result.data == null ? null : result.data.get("prompt");
        if (prompt == null) {
            return null;
        }
        Gson gson = new Gson();
        try {
            return type.isInstance(prompt) ? gson.fromJson(gson.toJsonTree(prompt), Prompt.class)
                    : gson.fromJson(prompt.toString(), Prompt.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether the error came with a message from the server to show the user. */
    protected final boolean isErrorWithMessage(String code, Error error) {
        return error != null && !TextUtils.isEmpty(error.message);
    }

    /** The check passed: the caller gets the response code and the verification ends. */
    private void finishVerification(String code, String responseCode) {
        YodaResponseListener listener = pageInfo == null ? null : pageInfo.listener;
        Global.release(requestCode);
        if (listener != null) {
            listener.onYodaResponse(requestCode, responseCode);
        }
        finishActivity();
    }

    /** The user may leave this page for another verify group of the verification. */
    protected final void initOtherTypeEntry(View root, int viewId, String bid, @Nullable IEventCallback beforeSwitch) {
        View entry = root.findViewById(viewId);
        if (entry == null) {
            return;
        }
        int groups = pageInfo == null || pageInfo.verifyGroups == null ? 0 : pageInfo.verifyGroups.size();
        if (groups <= 1 || verifyNavigator == null) {
            entry.setVisibility(View.GONE);
            return;
        }
        entry.setVisibility(View.VISIBLE);
        bindBid(entry, bid);
        entry.setOnClickListener(v -> {
            if (beforeSwitch != null) {
                beforeSwitch.onEvent();
            }
            if (verifyNavigator != null) {
                verifyNavigator.switchType(requestCode, (listIndex + 1) % groups, null);
            }
        });
    }

    protected final void bindBid(View view, String bid) {
        if (view instanceof StatisticsModel.ICollection) {
            ((StatisticsModel.ICollection) view).setBid(bid).setRequestCode(requestCode)
                    .setPageCid(getPageCid()).setConfirmType(getVerifyType());
        }
    }

    protected final void setButtonEnabled(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    public final void showProgress() {
        FragmentActivity activity = getActivity();
        if (ViewUtil.isActivityUnavailable(activity)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.Builder.create(activity, ProgressDialog.STYLE_IOS).build();
        }
        progressDialog.showDelayed();
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected final boolean isActivityFinishing() {
        return ViewUtil.isActivityUnavailable(getActivity());
    }

    protected final void runDelayed(Runnable job, long delayMillis) {
        handler.postDelayed(() -> {
            if (isAdded()) {
                job.run();
            }
        }, delayMillis);
    }

    /** A launch report opens: the page began to load under command (and subTag). */
    public final void startLaunchReport(String command, @Nullable String subTag) {
        launchReports.put(command + "#" + subTag, new long[]{SystemClock.elapsedRealtime(), 200});
    }

    /** The launch's status so far (failed: a failure's code); the report stays open. */
    public final void reportLaunchStatus(String command, @Nullable String subTag, boolean failed, int status) {
        long[] report = launchReports.get(command + "#" + subTag);
        if (report != null) {
            report[1] = status;
        }
    }

    /** The launch report is sent with its status and how long the launch took; then it closes. */
    public final void finishLaunchReport(String command, @Nullable String subTag) {
        long[] report = launchReports.remove(command + "#" + subTag);
        if (report == null) {
            return;
        }
        JsonObject tags = new JsonObject();
        tags.addProperty("subTag", subTag);
        tags.addProperty("requestCode", requestCode);
        CatMonitorUtil.report(command, (int) report[1], SystemClock.elapsedRealtime() - report[0], tags);
    }

    abstract int getVerifyType();

    /** The first verify type of the group this page shows for (0 for none): for pages no type names. */
    int groupVerifyType() {
        List<Integer> types = pageInfo == null || pageInfo.verifyGroups == null
                ? Collections.<Integer>emptyList() : pageInfo.verifyGroups.get(listIndex);
        return types.isEmpty() ? 0 : types.get(0);
    }

    abstract String getPageCid();

    abstract void clearResources();

    protected abstract int getStyleType();

    protected abstract void onReset(boolean reset);

    /** The page's data was loaded again. */
    public void onPageRefresh() {
    }

    /** A further verification's request code (path) was loaded for this page. */
    protected void onPathLoaded(String path) {
    }

    protected abstract void onVerifyRedirect(String requestCode, int errorCode, @Nullable Bundle data);

    protected abstract void onVerifyNext(String requestCode, int errorCode, @Nullable Bundle data);

    protected abstract void onVerifySuccess(String requestCode, String result);

    protected abstract void onVerifyCancel(String requestCode);

    protected abstract void onVerifyError(String requestCode, Error e);

    /** A country picked in the country page: its name and its code with "+". */
    public void onCountrySelected(String[] countryCodes) {
    }

    /** The country page's answer, {"name", "code"}. */
    public void onCountryInfo(JSONObject jo) {
    }

    public void onCodeChanged(String countryCode) {
    }

    public void onIndexSelected(int index) {
    }

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        if (!ViewUtil.isActivityUnavailable(activity)) {
            activity.finish();
        }
    }

    @Override
    public void requestPermissions(String[] permissions) {
        requestPermissions(permissions, 0);
    }

    @Override
    public void setRequestedOrientation(int newOrientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(newOrientation);
        }
    }

    @Override
    public void setTitle(String title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** A web page's answer: a country picked ({"name", "code"}). */
    @Override
    public void handleJsonResult(JSONObject jsonWrapper) {
        onCountryInfo(jsonWrapper);
    }

    @Override
    public void setPageState(int state) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back from the country page that the page opened over itself. */
    @Override
    public boolean onBackPressed() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
