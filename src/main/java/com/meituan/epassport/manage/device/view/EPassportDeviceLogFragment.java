/*
 * Login-log screen: a swipe-refresh list that loads pages of login records through the presenter
 * and groups them under date headers. A refresh resets the page counter, date grouping and
 * timestamp cursor, then asks for the first page; a load-more raises the page counter and asks for
 * the page after the last entry's timestamp. Responses either replace or extend the shared logs
 * list, which the adapter reads by position, and the load-more footer is turned on or off by how
 * full each page is. Day headers come from comparing each entry's day string with the previous
 * one, across page boundaries.
 */
package com.meituan.epassport.manage.device.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.presenter.EPassportDeviceLogPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EPassportDeviceLogFragment extends BaseFragment implements IEPassportDeviceLogView,
        SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    private EPassportDeviceLogPresenter presenter;

    /**
     * A returned page with fewer entries than this is taken as the last one.
     */
    private static int pageSize = 20;

    private EpassportRecyclerRefreshLayout refreshLayout;

    private RecyclerView recyclerView; // 设备列表

    private DeviceLogRecyclerAdapter adapter;

    private String logTips;

    /**
     * The adapter reads entries from here, so its data count must be updated after every change to
     * this list.
     */
    private List<DeviceLogInfo.loginLogInfo> logs = new ArrayList<>();

    /**
     * Cursor for the next request: 0 for the first page, then the last shown entry's timestamp.
     */
    private long lastLoginTimestamp = 0; // 最后一条的登录时间

    /**
     * 0 means the last request was a refresh; it decides whether results replace or extend logs
     * and which indicator an error stops.
     */
    private int page = 0;

    /**
     * Carries the day of the last grouped entry across pages so a day split over two pages gets
     * only one header.
     */
    private String lastLoginDay = ""; // 上一条的登录日期

    /**
     * Binds entries of the fragment's logs list; the base adapter calls these item methods for
     * positions below the count set through setDataCount.
     */
    private class DeviceLogRecyclerAdapter extends EpassportLoadRecyclerAdapter {

        private class Viewholder extends RecyclerView.ViewHolder {
            LinearLayout topLayout;
            TextView dateText;
            TextView nameText;
            TextView loginTypeText;
            TextView loginTimeText;
            ImageView deviceIcon;
            ImageView timeIcon;

            Viewholder(View itemView) {
                super(itemView);
                topLayout = (LinearLayout) itemView.findViewById(R.id.ll_device_top);
                dateText = (TextView) itemView.findViewById(R.id.tv_device_date);
                nameText = (TextView) itemView.findViewById(R.id.tv_device_name);
                loginTypeText = (TextView) itemView.findViewById(R.id.tv_login_type);
                loginTimeText = (TextView) itemView.findViewById(R.id.tv_login_time);
                timeIcon = (ImageView) itemView.findViewById(R.id.iv_time_icon);
                deviceIcon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            // Inflated from the activity so the item uses the activity's theme.
            return new Viewholder(LayoutInflater.from(getActivity()).inflate(R.layout.epassport_device_log_item, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            Viewholder itemHolder = (Viewholder) holder;

            // Positions index straight into logs, so setDataCount must never exceed logs.size().
            DeviceLogInfo.loginLogInfo info = logs.get(position);

            // An empty or null model string shows a fixed "unknown device" label.
            itemHolder.nameText.setText(TextUtils.isEmpty(info.getDeviceModel()) ? "未知设备" : info.getDeviceModel());
            itemHolder.loginTypeText.setText(info.getLoginType());
            itemHolder.loginTimeText.setText(info.getLastLoginTime());

            if (info.getDeviceType() == 1) {
                itemHolder.deviceIcon.setBackgroundResource(R.drawable.epassport_device_phone);
            } else {
                itemHolder.deviceIcon.setBackgroundResource(R.drawable.epassport_device_mac);
            }

            // The header row is hidden for every entry except the first of each day.
            if (!info.isShowDate()) {
                itemHolder.topLayout.setVisibility(View.GONE);
            } else {
                itemHolder.topLayout.setVisibility(View.VISIBLE);
                if (isToday(info.getLoginTimestamp())) {
                    itemHolder.timeIcon.setBackgroundResource(R.drawable.epassport_device_date_selected);
                    // SRC_IN repaints the icon's opaque pixels in the theme color. Because this
                    // may change a drawable shared between rows, the normal icon is set fresh in
                    // the other branch.
                    itemHolder.timeIcon.getBackground().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);
                    itemHolder.dateText.setText("今天");
                } else {
                    itemHolder.timeIcon.setBackgroundResource(R.drawable.epassport_device_date_normal);
                    itemHolder.dateText.setText(info.getLastLoginDay());
                }
            }
        }
    }

    // 是否需要展示时间
    private void markDateVisibility(List<DeviceLogInfo.loginLogInfo> infOs) {
        // Example with lastLoginDay "": days A, A, B give flags true, false, true and leave
        // lastLoginDay B; if the next page starts with B its first entry gets false. Entries of
        // one day must arrive next to each other, or that day gets a second header.
        for (DeviceLogInfo.loginLogInfo loginLogInfo : infOs) {
            if (!lastLoginDay.equals(loginLogInfo.getLastLoginDay())) {
                loginLogInfo.setShowDate(true);

                lastLoginDay = loginLogInfo.getLastLoginDay();
            } else {
                loginLogInfo.setShowDate(false);
            }
        }
    }

    /**
     * logTimestamp is in seconds. Both sides become whole days since the epoch in the device's
     * local time zone, e.g. 172800 / 86400 = day 2. So "today" changes at local midnight.
     */
    private boolean isToday(long logTimestamp) {
        TimeZone timeZone = TimeZone.getDefault();
        long currentMillis = System.currentTimeMillis();
        long currentTimestamp = (currentMillis + timeZone.getOffset(currentMillis)) / 1000; // 秒
        int curDate = (int) (currentTimestamp / (60 * 60 * 24));
        long logMillis = logTimestamp * 1000;
        // The offset is taken at each instant's own time, so a daylight-saving change between the
        // two is included.
        int logDate = (int) ((logMillis + timeZone.getOffset(logMillis)) / 1000 / (60 * 60 * 24));
        return curDate == logDate;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_device_log, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportDeviceLogPresenter(this);
        // An optional tip text from the host activity's intent; when it is missing, the tip view
        // is hidden.
        logTips = getActivity().getIntent().getStringExtra("device_log_tips");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setupBackNavigation();

        TextView tips = (TextView) view.findViewById(R.id.device_log_tips);
        if (TextUtils.isEmpty(logTips)) {
            tips.setVisibility(View.GONE);
        } else {
            tips.setText(logTips);
            tips.setVisibility(View.VISIBLE);
        }

        refreshLayout = (EpassportRecyclerRefreshLayout) view.findViewById(R.id.device_swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.device_recyclerview);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new DeviceLogRecyclerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The first request starts here and load-more is switched off right after. The response
        // comes back later through the main-thread scheduler, so its setLoadEnable(true) runs
        // after this one.
        refreshData();
        disableLoadMore();
    }

    private void refreshData() {
        onRefresh();
    }

    private void disableLoadMore() {
        refreshLayout.setLoadEnable(false);
    }

    public static EPassportDeviceLogFragment newInstance() {
        return new EPassportDeviceLogFragment();
    }

    @Override
    public void showLoading() {
        // The presenter calls showLoading when a request ends, which maps to showProgress(false).
        showProgress(false);
    }

    @Override
    public void hideLoading() {
        // The presenter calls hideLoading when a request starts, which maps to showProgress(true).
        showProgress(true);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden state to the presenter, whose shown showLoading(boolean) does
        // nothing.
        presenter.showLoading(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showLoginLogs(DeviceLogInfo deviceLogs) {
        // Stops here when the activity is finishing, so a late response touches no views.
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }
        // Both indicators are stopped because this method serves refreshes and load-more alike.
        refreshLayout.setLoading(false);
        refreshLayout.setRefreshing(false);

        // The presenter never passes null data here, so this branch is reached only by a null or
        // empty list.
        if (deviceLogs == null || deviceLogs.getLoginLogs() == null || deviceLogs.getLoginLogs().size() <= 0) {
            // 加载到上一页后已经无数据，显示下面标志
            if (page != 0) {
                // An empty page after a load-more means the previous page was the last one: show
                // the no-more footer and stop further loads.
                refreshLayout.finishNoMore();
                refreshLayout.setLoadEnable(false);
            } else {
                // 第一页无数据
                showToastMessage("暂无数据");
                // 清空数据
                logs.clear();
                adapter.setDataCount(logs.size());
            }
        } else {
            refreshLayout.setLoadEnable(true);
            // A refresh replaces old rows; a later page is appended after them.
            if (page == 0) {
                logs.clear();
            }
            List<DeviceLogInfo.loginLogInfo> loginLogs = deviceLogs.getLoginLogs();
            // Grouping must run before the entries join logs so that lastLoginDay continues from
            // the previous page.
            markDateVisibility(loginLogs);

            logs.addAll(loginLogs);

            adapter.setDataCount(logs.size());

            // Example: a page of 20 whose last entry has timestamp T makes the next onLoad send T.
            lastLoginTimestamp = loginLogs.get(loginLogs.size() - 1).getLoginTimestamp();
            // 不足一页，没有更多数据
            if (loginLogs.size() < pageSize) {
                refreshLayout.finishNoMore();
                refreshLayout.setLoadEnable(false);
            }
        }
    }

    @Override
    public void showLoadError(Throwable e) {
        if (LifecycleUtils.isActivityFinished(getActivity())) {
            return;
        }
        // The page counter shows which request failed: a load-more stops the footer spinner and a
        // refresh stops the pull spinner.
        if (page != 0) {
            refreshLayout.setLoading(false);
        } else {
            refreshLayout.setRefreshing(false);
        }

        // Only errors that convert to an EpassportException with a detail message produce a toast;
        // others end silently.
        final EpassportException epassportException = PassportErrorHandler.getInstance().toEpassportException(e);
        if (epassportException == null || !epassportException.hasDetail()) {
            return;
        }
        showToastMessage(epassportException.getDetail());
    }

    @Override
    public void onRefresh() {
        // Cursor and grouping are reset before the request so the first page is fetched and its
        // first entry gets a header.
        page = 0;
        lastLoginDay = "";
        lastLoginTimestamp = 0;
        presenter.loadLoginLogs(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }

    @Override
    public void onLoad() {
        // Raised before the request so the response is appended and not treated as a refresh.
        page++;
        refreshLayout.setLoadEnable(true);
        presenter.loadLoginLogs(EPassportSdkManager.getToken(), lastLoginTimestamp, pageSize);
    }
}
