/*
 * A debug panel that toggles the shark flag and registers an account id with a mock server.
 * Tapping enable passes the typed id to register. After validating the id, register sends a GET to
 * the server's register endpoint through RxForkHttpService. On success it stores the id in the
 * "mock_config" preferences and turns mock on in PickCallFactory. autoRegister replays the stored
 * id without the view, and the panel prefills its input from the same preference. Turning the
 * switch off also triggers the disable button, so shark off implies mock off.
 */
package com.sankuai.reco.android.network.mock;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVAppMockManager.RegisterCallback;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkMockInterceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.fork.RxForkHttpService;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.reco.android.network.PickCallFactory;
import com.sankuai.reco.android.network.holder.CallFactoryHolder;
import com.sankuai.saas.foundation.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * mock配置块
 */
public class MockConfigBlock extends LinearLayout {

    /**
     * These views are bound in initView from the inflated layout and stay null until it runs.
     */
    Switch mockSwitch;
    EditText misIdInput;
    View enableMockView;
    View disableMockView;

    public MockConfigBlock(Context context) {
        this(context, null);
    }

    public MockConfigBlock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Only unchecking has a side effect on mock. It clicks the disable view, whose listener turns
     * mock off. Checking the switch does not register again.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        CallFactoryHolder.setSharkEnabled(isChecked);
        if (!isChecked) {
            disableMockView.performClick();
        }
    }

    private void onRegisterClick(View view) {
        String mis = misIdInput.getText().toString();
        register(mis, null);
    }

    private static void onDisableClick(View view) {
        PickCallFactory.setMockEnabled(false);
    }

    /**
     * This runs on the main thread. The mock interceptor is switched on before the outcome is
     * checked, so this happens for failed responses too. A failure without an error object reports
     * the text "error.".
     */
    private static void onRegisterResponse(RegisterCallback callback, Response response) {
        NVAppMockManager.getInstance().setMockInterceptor(true, false);
        if (null != callback) {
            if (response.isSuccess()) {
                callback.onSuccess();
            } else {
                callback.onError(null == response.error() ? "error." : response.error().toString());
            }
        }
    }

    /**
     * With a null callback the error is dropped without being printed. register itself always
     * passes a non-null callback.
     */
    private static void onRegisterError(RegisterCallback callback, Throwable e) {
        if (null != callback) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    /**
     * 自动注册mock
     */
    public static void autoRegister(RegisterCallback callback) {
        // An empty or missing stored id does nothing, and the callback is not called at all, so
        // callers must not wait on it.
        Context context = ContextSingleton.getContext();
        String mis = context.getSharedPreferences("mock_config", Context.MODE_PRIVATE)
                .getString("mis", "");
        if (!TextUtils.isEmpty(mis)) {
            register(mis, callback);
        }
    }

    /**
     * 注册mock
     */
    public static void register(final String mis, final RegisterCallback callback) {
        final Context context = ContextSingleton.getContext();
        // An empty id shows a toast and returns without calling the callback.
        if (TextUtils.isEmpty(mis)) {
            Toast.makeText(context, "mis账号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = String.format("https://appmock.example/mw/register?_=0__0&uid=%s", mis);
        sendRegisterRequest(url, new RegisterCallback() {
            @Override
            public void onSuccess() {
                // The id is persisted only after a successful registration, and this is what
                // autoRegister and initView read back later.
                context.getSharedPreferences("mock_config", Context.MODE_PRIVATE).edit().putString("mis", mis).apply();
                Toast.makeText(context, mis + "注册mock成功", Toast.LENGTH_LONG).show();
                PickCallFactory.setMockEnabled(true);
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String reason) {
                Toast.makeText(context, "注册mock失败" + reason, Toast.LENGTH_LONG).show();
                if (null != callback) {
                    callback.onError(reason);
                }
            }
        });
    }

    public static void sendRegisterRequest(String url, final RegisterCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getScheme() + "://" + uri.getEncodedAuthority();
        NVNetworkMockInterceptor.getInstance().setMockData(host);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.addHeaders("MKUnionId", NVGlobal.unionid());
        Request request = builder.get();
        // Callbacks show toasts and touch PickCallFactory, so results are delivered on the main
        // thread while the network call runs on an IO thread.
        RxForkHttpService.getInstance(NVGlobal.context())
                .exec(request, 3)
                // 主线程订阅
                .observeOn(AndroidSchedulers.mainThread())
                // IO线程执行
                .subscribeOn(Schedulers.io())
                .subscribe(response -> onRegisterResponse(callback, response),
                        e -> onRegisterError(callback, e));
    }

    /**
     * The switch state is set before its listener is attached, so the initial setChecked does not
     * fire onSwitchChanged and cannot disable mock.
     */
    void initView(Context context) {
        inflate(context, R.layout.layout_mock, this);
        mockSwitch = findViewById(R.id.shark_switch);
        misIdInput = findViewById(R.id.mis_id);
        enableMockView = findViewById(R.id.enable_mock);
        disableMockView = findViewById(R.id.disable_mock);

        misIdInput.setText(context.getSharedPreferences("mock_config", Context.MODE_PRIVATE)
                .getString("mis", ""));
        mockSwitch.setChecked(CallFactoryHolder.isSharkEnabled());
        mockSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSwitchChanged(buttonView, isChecked));
        enableMockView.setOnClickListener(view -> onRegisterClick(view));
        disableMockView.setOnClickListener(view -> onDisableClick(view));
        setVisibility(View.VISIBLE);
    }
}
