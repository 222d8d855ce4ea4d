/*
 * Lists the devices tied to the user's ssoId and lets the user remove them. Startup restores an
 * encrypted ssoId from QuickPreferences and decrypts it with TokenManager. If either value is
 * empty, authorize runs the auth login. On success it fetches the list and stores the newly
 * encrypted id in the background. DevicePresenter reports back through the IDeviceView callbacks,
 * which fill the adapter or show the empty layout with a reload action. The action text switches
 * between edit and confirm modes for the adapter; a delete goes through presenter.removeDevice,
 * and its row is dropped only on onDeviceRemoved.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.presenter.DevicePresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.StatusBarUtil;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.adapter.DeviceListAdapter;
import com.meituan.ssologin.view.api.IDeviceView;
import com.meituan.ssologin.view.widget.DeviceListDivider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeviceManagementActivity extends BaseActivity implements IDeviceView {

    /**
     * Preference key under which only the TokenManager-encrypted ssoId is written, never the plain
     * value.
     */
    public static final String ssoIdKey = "device_management_key_sso";
    public static final String iamAppId = "YOUR_IAM_APP_ID";

    /**
     * Modes switched by the action text; the int is passed unchanged to adapter.setDeleteMode.
     */
    public static final int modeEdit = 0, modeConfirm = 1;

    private TextView actionText;
    private RecyclerView recyclerView;
    private DeviceListDivider divider;
    private DeviceListAdapter adapter;
    private int mode = modeEdit;

    private View backBtn, reloadBtn, emptyLayout;
    private TextView msgText;

    private DialogManager dialogManager;
    private TokenManager tokenManager;

    private DevicePresenter presenter;

    /**
     * Plain ssoId held only in memory. It is set from the decrypted preference or from a
     * successful authorization, then used for fetching and removing devices. It stays null until
     * one of those happens.
     */
    private String ssoId;

    public static void start(Activity context) {
        final Intent intent = new Intent(context, DeviceManagementActivity.class);
        context.startActivity(intent);
    }

    /**
     * Any value other than modeEdit shows the confirm label.
     */
    private void updateActionText(int mode) {
        if (mode == modeEdit) actionText.setText(R.string.sso_edit);
        else actionText.setText(R.string.sso_confirm);
    }

    private void initView() {
        backBtn = findViewById(R.id.mBack);
        reloadBtn = findViewById(R.id.mReloadBtn);
        msgText = findViewById(R.id.mMsgText);
        actionText = findViewById(R.id.mActionTextView);
        emptyLayout = findViewById(R.id.mEmptyLayout);

        recyclerView = findViewById(R.id.mRecyclerView);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Needs tokenManager and presenter to exist already; onCreate creates both before calling
     * this.
     */
    public void restoreSsoId() {
        final String encryptedSsoid =
                QuickPreferences.getInstance().getString(ssoIdKey, "");

        if (TextUtils.isEmpty(encryptedSsoid)) {
            //重新走一遍授权
            authorize();
        } else {
            // An empty decryption result is treated as failure and falls back to a fresh
            // authorization.
            final String decrypted = tokenManager.decrypt(encryptedSsoid);
            if (!TextUtils.isEmpty(decrypted)) {
                ssoId = decrypted;
                presenter.getDeviceList(ssoId);
            } else {
                authorize();
                Utils.logDebug(this, "解密DeviceManagement ssoid得到空值");
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar is set to white with alpha 0.
        StatusBarUtil.setStatusBarColorWithAlpha(this, getResources().getColor(R.color.white), 0);
        setContentView(R.layout.activity_device_management);

        // These helpers are created before initView and restoreSsoId, because restoreSsoId uses
        // the presenter and tokenManager straight away.
        dialogManager = new DialogManager(this);
        presenter = new DevicePresenter(this);
        tokenManager = new TokenManager();
        divider = new DeviceListDivider(this);

        initView();
        restoreSsoId();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's subscriptions and closes any dialogs so none outlives the
        // destroyed window.
        presenter.clearDisposables();
        dialogManager.dismissDialogs();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also closes dialogs on stop so a progress dialog is not left open while the screen is in
        // the background.
        dialogManager.dismissDialogs();
    }

    @Override
    public void showProgress() {
        dialogManager.showProgress("请稍候");
    }


    @Override
    public void showDeviceList(List<DeviceListResponse.DeviceInfo> deviceInfoList) {
        Utils.logDebug(this, "获取设备列表失成功");
        if (deviceInfoList != null && deviceInfoList.size() > 0) {
            adapter = new DeviceListAdapter(deviceInfoList, new DeviceListAdapter.OnDeviceDeleteListener() {
                @Override
                public void onDeleteDevice(int position, DeviceListResponse.DeviceInfo item) {
                    // position is unused; removal is keyed by device id, and the row stays until
                    // onDeviceRemoved confirms.
                    presenter.removeDevice(ssoId, item.getDeviceId());
                }
            });
            recyclerView.setAdapter(adapter);
            try {
                if (recyclerView.getItemDecorationCount() == 0) {
                    recyclerView.addItemDecoration(divider);
                } else {
                    // Re-lays out the existing divider for the new adapter instead of adding a
                    // second copy.
                    recyclerView.invalidateItemDecorations();
                }
            } catch (Error e) {
                Utils.logException(e);
            }
            emptyLayout.setVisibility(View.GONE);
            actionText.setVisibility(View.VISIBLE);
        } else {
            Utils.logDebug(this, "获取设备列表失成功，但无数据");
            actionText.setVisibility(View.GONE);
            try {
                if (recyclerView.getItemDecorationCount() != 0) {
                    recyclerView.removeItemDecoration(divider);
                }
            } catch (Error e) {
                Utils.logException(e);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            msgText.setText("设备列表暂无数据");
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authorize();
                }
            });
        }
    }

    public void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two modes.
                if (mode == modeEdit) mode = modeConfirm;
                else mode = modeEdit;
                updateActionText(mode);
                // adapter is null until the first non-empty list arrives, so an earlier tap only
                // changes the label.
                if (adapter != null) {
                    adapter.setDeleteMode(mode);
                }
            }
        });
    }

    @Override
    public void needDegraded() {

    }

    /**
     * On error, shows the message with a reload button that runs authorize again. On success,
     * stores the id and fetches the list at once, without waiting for the preference write.
     * Encryption runs on the computation scheduler and the write on the io scheduler. An empty
     * encryption result raises an error that is only logged, leaving the stored preference
     * unchanged.
     */
    private void authorize() {
        Utils.startAuthLogin(this, iamAppId, new AuthorizationListener() {
            @Override
            public void onError(int i, String s) {
                emptyLayout.setVisibility(View.VISIBLE);
                msgText.setText(s);
                reloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authorize();
                    }
                });
            }

            @Override
            public void onAuthSuccess(String ssId, String s1) {
                // Only the first callback argument is kept; s1 is unused.
                ssoId = ssId;
                presenter.getDeviceList(ssoId);

                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        final String encryptSsoid = tokenManager.encrypt(ssoId);
                        if (!TextUtils.isEmpty(encryptSsoid)) {
                            emitter.onNext(encryptSsoid);
                        } else {
                            emitter.onError(new Throwable("ssoid加密失败"));
                        }
                    }
                })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (!TextUtils.isEmpty(s)) {
                                    QuickPreferences.getInstance().putString(ssoIdKey, s);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Utils.logException(throwable);
                            }
                        });
            }
        });

    }

    /**
     * A list reported empty by the presenter triggers a new authorization rather than the empty
     * layout.
     */
    @Override
    public void onDeviceListEmpty() {
        authorize();
    }

    /**
     * Shows ssoCode in a short toast; the list and mode stay unchanged.
     */
    @Override
    public void onDeviceError(int iamCode, String ssoCode) {
        Utils.logDebug(this, "设备列表删除设备失败");
        Toast.makeText(this, "删除失败:" + ssoCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows ssoCode in the empty layout; reload runs a full authorize again.
     */
    @Override
    public void onDeviceRemoveError(int iamCode, String ssoCode) {
        Utils.logDebug(this, "获取设备列表失败 失败信息" + ssoCode);
        emptyLayout.setVisibility(View.VISIBLE);
        msgText.setText(ssoCode);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    @Override
    public void onDeviceRemoved(String deviceId) {
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
        Utils.logDebug(this, "设备列表删除设备成功");
        if (adapter != null) {
            adapter.removeDevice(deviceId);
        }

        if (adapter != null && adapter.getItemCount() == 0) {
            actionText.setVisibility(View.GONE);
            try {
                if (recyclerView.getItemDecorationCount() != 0) {
                    recyclerView.removeItemDecoration(divider);
                }
            } catch (Error e) {
                Utils.logException(e);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            msgText.setText("设备列表暂无数据");
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.getDeviceList(ssoId);
                }
            });
        }
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }
}
