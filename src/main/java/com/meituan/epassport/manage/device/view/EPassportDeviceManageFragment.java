/*
 * Shows the login devices for the SDK token in a paged list with pull-to-refresh and load-more,
 * and lets the user log out any device other than the current one after a confirmation dialog. The
 * view lifecycle sets up the views and starts the first load. The refresh and load listeners call
 * the presenter, which answers through showDevices, showLoadError, onLogoutSuccess and
 * showLogoutError. These calls share the paging state: pageIndex tells whether a response is a
 * fresh first page or one to append, and lastTimestamp is the cursor sent with the next request. A
 * successful logout reloads from the first page.
 */
package com.meituan.epassport.manage.device.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.widgets.loadrefreshlayout.EpassportLoadRecyclerAdapter;
import com.meituan.epassport.base.widgets.loadrefreshlayout.EpassportRecyclerRefreshLayout;
import com.meituan.epassport.base.widgets.loadrefreshlayout.OnLoadListener;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.device.model.DeviceManageInfo.loginDeviceInfo;
import com.meituan.epassport.manage.device.presenter.EPassportDeviceManagePresenter;

import java.util.ArrayList;
import java.util.List;

public class EPassportDeviceManageFragment extends BaseFragment implements IEPassportDeviceManageView,
        SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private EPassportDeviceManagePresenter presenter;
    /**
     * Backing list for the adapter. The adapter only learns a count through setDataCount and binds
     * rows by index into this list, so the list and the count must be updated together.
     */
    private List<loginDeviceInfo> devices = new ArrayList<>();
    private DeviceManageRecyclerAdapter adapter;
    private String tips;
    private TextView onlineCountView;
    private ConstraintLayout deviceTitleLayout;

    /**
     * Requested page size. A page with fewer items than this is taken as the last page.
     */
    private static int pageSize = 20;
    /**
     * Cursor sent with each load. It is zero for a fresh first page, otherwise the login timestamp
     * of the last device received so far.
     */
    private long lastTimestamp = 0;   // index
    /**
     * Zero after a refresh and raised by one on each load-more. showDevices and showLoadError
     * branch on it.
     */
    private int pageIndex = 0;//第几页

    private EpassportRecyclerRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Adapter whose item count is pushed in through setDataCount. Its item views read from the
     * fragment's devices list.
     */
    private class DeviceManageRecyclerAdapter extends EpassportLoadRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            Viewholder holder = new Viewholder(LayoutInflater
                    .from(getActivity())
                    .inflate(R.layout.epassport_device_manage_item, parent, false));
            return holder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips binding while the list is empty, for example right after a first page comes
            // back empty.
            if (devices != null && devices.size() > 0) {
                Viewholder viewholder = (Viewholder) holder;
                final loginDeviceInfo device = devices.get(position);
                // A blank model falls back to a fixed placeholder label.
                viewholder.deviceNameView.setText(TextUtils.isEmpty(device.getDeviceModel()) ? "未知设备" : device.getDeviceModel());
                viewholder.deviceTypeView.setText(getString(R.string.epassport_device_manage_type, device.getPlatform()));
                viewholder.loginTimeView.setText(getString(R.string.epassport_device_manage_time, device.getLoginTime()));
                // Device type 1 gets the phone icon. Any other value, including unknown ones, gets
                // the other icon.
                if (device.getDeviceType() == 1) {
                    viewholder.deviceIconView.setBackgroundResource(R.drawable.epassport_device_phone);
                } else {
                    viewholder.deviceIconView.setBackgroundResource(R.drawable.epassport_device_mac);
                }

                // The current device shows a themed tag instead of the offline button, so it
                // cannot be logged out from this list.
                if (device.isCurrentDevice()) {
                    viewholder.offlineButton.setVisibility(View.GONE);
                    viewholder.currentDeviceTag.setVisibility(View.VISIBLE);
                    // The tag's background must be a GradientDrawable for the cast below. Its 1px
                    // stroke is recoloured to the theme colour along with the text.
                    viewholder.currentDeviceTag.setTextColor(BizThemeManager.theme.getThemeColor());
                    ((GradientDrawable) viewholder.currentDeviceTag.getBackground())
                            .setStroke(1, BizThemeManager.theme.getThemeColor());
                } else {
                    viewholder.currentDeviceTag.setVisibility(View.GONE);
                    viewholder.offlineButton.setVisibility(View.VISIBLE);
                }

                // A new listener is attached on every bind, so a recycled view always acts on the
                // device at its current position.
                viewholder.offlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative button carries the confirm label and starts the logout. The
                        // positive one only closes the dialog.
                        new AlertDialog.Builder(getContext())
                                .setTitle("确认下线该设备吗？")
                                .setMessage("下线后，对应设备需要重新登录才可使用，请知晓。")
                                .setNegativeButton("确认", (dialog, which) -> logoutDevice(device, dialog, which))
                                .setPositiveButton("取消", null)
                                .show();
                    }

                    private void logoutDevice(final loginDeviceInfo device, DialogInterface dialog, int which) {
                        // Sends the SDK token and the device uuid. The outcome comes back through
                        // onLogoutSuccess or showLogoutError.
                        presenter.logoutDevice(EPassportSdkManager.getToken(), device.getUuid());
                    }
                });
            }
        }

        private class Viewholder extends RecyclerView.ViewHolder {
            LinearLayout topLayout;
            TextView currentDeviceTag;
            TextView deviceNameView;
            TextView deviceTypeView;
            TextView loginTimeView;
            TextView offlineButton;
            ImageView deviceIconView;

            Viewholder(View itemView) {
                super(itemView);

                topLayout = itemView.findViewById(R.id.ll_device_top);
                currentDeviceTag = itemView.findViewById(R.id.tv_current_device);
                deviceNameView = itemView.findViewById(R.id.tv_device_name);
                deviceTypeView = itemView.findViewById(R.id.tv_device_type);
                loginTimeView = itemView.findViewById(R.id.tv_login_time);
                offlineButton = itemView.findViewById(R.id.tv_offline_btn);
                deviceIconView = itemView.findViewById(R.id.iv_device_icon);
            }
        }
    }

    public static EPassportDeviceManageFragment newInstance() {
        EPassportDeviceManageFragment fragment = new EPassportDeviceManageFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportDeviceManagePresenter(this);
        // Optional banner text taken from the hosting activity's intent. When it is empty or
        // missing, the tips view is hidden.
        tips = getActivity().getIntent().getStringExtra("device_manage_tips");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = view.findViewById(R.id.action_bar);
        actionBar.setupBackNavigation();
        TextView tipsView = view.findViewById(R.id.device_manage_tips);
        if (TextUtils.isEmpty(tips)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setText(tips);
            tipsView.setVisibility(View.VISIBLE);
        }
        deviceTitleLayout = view.findViewById(R.id.cl_device_title);
        onlineCountView = view.findViewById(R.id.tv_online_size);
        refreshLayout = view.findViewById(R.id.device_swipe_refresh);
        recyclerView = view.findViewById(R.id.device_recyclerview);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter = new DeviceManageRecyclerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Starts the first-page load. Load-more then stays off until showDevices receives a
        // non-empty page.
        refreshData();
        disableLoadMore();
    }

    private void refreshData() {
        onRefresh();
    }

    private void disableLoadMore() {
        refreshLayout.setLoadEnable(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this.getActivity();
    }

    @Override
    public void showDevices(DeviceManageInfo data) {
        // Presenter callbacks can arrive after the activity is finishing, and in that case the
        // views are left untouched.
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }

        // Both indicators are cleared because this one callback serves both refresh and load-more.
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);
        if (data != null && data.getLoginDevices() != null && data.getLoginDevices().size() > 0) {
            refreshLayout.setLoadEnable(true);

            // A first page replaces the list. The header count comes from the server total, not
            // from the list size.
            if (pageIndex == 0) {
                devices.clear();
                onlineCountView.setText(getString(R.string.epassport_device_manage_num, data.getTotal()));
            }

            deviceTitleLayout.setVisibility(View.VISIBLE);
            List<loginDeviceInfo> loginDevices = data.getLoginDevices();
            devices.addAll(loginDevices);
            adapter.setDataCount(devices.size());
            // Saves the cursor for the next onLoad: the login timestamp of the last device in this
            // page.
            lastTimestamp = loginDevices.get(loginDevices.size() - 1).getLoginTimestamp();
            // For example, a page of 20 devices keeps load-more on. A page of 7 means there is no
            // further page, so the footer shows no-more and loading is disabled.
            if (loginDevices.size() < pageSize) {
                refreshLayout.finishNoMore();
                refreshLayout.setLoadEnable(false);
            }
        } else {
            // An empty page after the first one just ends paging and keeps the existing rows. An
            // empty first page clears the list, hides the title and shows a no-data toast.
            if (pageIndex != 0) {
                refreshLayout.finishNoMore();
                refreshLayout.setLoadEnable(false);
            } else {
                showToastMessage("暂无数据");
                deviceTitleLayout.setVisibility(View.GONE);
                devices.clear();
                adapter.setDataCount(devices.size());
            }
        }
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void showLoadError(Throwable error) {
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }

        // Only the indicator for the failed request is stopped, chosen by whether the request was
        // for a page after the first.
        if (pageIndex != 0) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
        EpassportException epassportException = PassportErrorHandler.getInstance().toEpassportException(error);
        // A message is shown only when the mapped exception carries detail text.
        if (epassportException != null && epassportException.hasDetail()) {
            showToastMessage(epassportException.getDetail());
        }
    }

    @Override
    public void onLogoutSuccess() {
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }

        showToastMessage("踢出设备成功");
        // Reloads from the first page so the logged-out device disappears and the total is
        // updated.
        onRefresh();
    }

    @Override
    public void showLogoutError(Throwable error) {
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }

        EpassportException epassportException = PassportErrorHandler.getInstance().toEpassportException(error);
        if (epassportException != null && epassportException.hasDetail()) {
            showToastMessage(epassportException.getDetail());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.showLoading(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRefresh() {
        // Resets paging so that showDevices treats the response as a fresh first page.
        pageIndex = 0;
        lastTimestamp = 0;
        presenter.loadDevices(EPassportSdkManager.getToken(), lastTimestamp, pageSize);
    }

    @Override
    public void onLoad() {
        // Marks the response as a page to append. The request reuses the cursor saved from the
        // last page shown.
        pageIndex++;
        refreshLayout.setLoadEnable(true);
        presenter.loadDevices(EPassportSdkManager.getToken(), lastTimestamp, pageSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
