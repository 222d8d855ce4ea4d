/*
 * Shows a toggle row whose state is kept as a boolean under the bean's storage key. Binding sets
 * the enabled state, title, summary and switch position without firing the change listener.
 * Tapping the row toggles the switch, so row taps and switch taps both reach onCheckedChanged. A
 * change refreshes the summary, stores the value, enables or disables the dependent rows found in
 * the DebugBoardActivity's bean list, and can then route. The context must be that activity,
 * because it is cast to it.
 */
package com.sankuai.saas.foundation.debug.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.debug.ui.DebugBoardActivity;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewHolder;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.SwitchItemBean;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.List;

import rx.Observable;
import rx.functions.Actions;

public class SwitchViewHolder extends RecyclerViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private final TextView titleView;
    private final TextView summaryView;
    private final SwitchCompat switchView;
    /**
     * Replaced on every bind and null before the first one; onCheckedChanged filters out a null
     * bean.
     */
    private SwitchItemBean itemBean;

    public SwitchViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.saas_foundation_debug_item_switch, parent, false));
        this.context = context;
        titleView = itemView.findViewById(R.id.item_title);
        summaryView = itemView.findViewById(R.id.item_summary);
        switchView = itemView.findViewById(R.id.item_switch);
        itemView.setOnClickListener(this);
        switchView.setOnCheckedChangeListener(this);
    }



    /**
     * Linear search returning the first bean whose key matches, together with its index, or null
     * if no key matches; if keys repeat, only the first one is found.
     */
    private Pair<IItemBean, Integer> findItemBean(List<IItemBean> itemBeanList, String key) {
        int size = itemBeanList.size();

        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(itemBeanList.get(i).getKey(), key)) {
                return Pair.create(itemBeanList.get(i), i);
            }
        }
        return null;
    }

    private void modifyDependenciesEnable(List<String> dependencies, boolean enable) {
        if (CollectionUtils.isEmpty(dependencies)) {
            return;
        }

        DebugBoardActivity boardActivity = DebugBoardActivity.class.cast(context);
        List<IItemBean> itemBeanList = boardActivity.getItemBeans();
        for (String key : dependencies) {
            Pair<IItemBean, Integer> pair = findItemBean(itemBeanList, key);
            // 开发态一定要保证enableDependencies对应的key能够找到数据
            Preconditions.requireNonNull(pair);
            // The shared bean is changed first, and then its position is rebound so that holder's
            // bindViewHolder applies the new enabled state.
            pair.first.setEnable(enable);
            boardActivity.getRecyclerViewAdapter().notifyItemChanged(pair.second);
        }
    }

    /**
     * 更新数据展示
     */
    private void showSummary(SwitchItemBean itemBean, boolean isOn) {
        // 不管是否有检查状态，summary，summaryOn, summaryOf 都应该需要有一个设置，否则都为空时再显示没有意义
        if (TextUtils.isEmpty(itemBean.getSummary()) && TextUtils.isEmpty(itemBean.getSummaryOn()) && TextUtils.isEmpty(itemBean.getSummaryOff())) {
            // Hidden only when summary, summaryOn and summaryOff are all empty.
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            if (isOn) {
                //用户能获取就展示用户的 否则就让默认的去补充
                summaryView.setText(TextUtils.isEmpty(itemBean.getSummaryOn()) ? itemBean.getSummary() : itemBean.getSummaryOn());
            } else {
                //用户能获取就展示用户的 否则就让默认的去补充
                summaryView.setText(TextUtils.isEmpty(itemBean.getSummaryOff()) ? itemBean.getSummary() : itemBean.getSummaryOff());
            }

        }
    }

    @Override
    public void bindViewHolder(int position, IItemBean itemBean) {
        this.itemBean = SwitchItemBean.class.cast(itemBean);
        itemView.setEnabled(this.itemBean.isEnable());
        titleView.setEnabled(this.itemBean.isEnable());
        summaryView.setEnabled(this.itemBean.isEnable());
        switchView.setEnabled(this.itemBean.isEnable());

        titleView.setText(this.itemBean.getTitle());

        boolean isOn = this.itemBean.getCheckedState();

        showSummary(this.itemBean, isOn);

        // 设置选中状态时不触发回调
        switchView.setOnCheckedChangeListener(null);
        // Without detaching the listener, binding a recycled holder would run onCheckedChanged for
        // the new bean, which would store a value and maybe route.
        switchView.setChecked(isOn);
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isOn) {
        // Runs in a fixed order: summary, storage (skipped without a storage key), dependencies,
        // then routing only when both context and route exist. The route result is discarded and
        // any error is logged.
        Observable.just(itemBean)
                .filter(Utils::isNotNull)
                .doOnNext(itemBean -> showSummary(itemBean, isOn))
                .doOnNext(itemBean -> {
                    if (!TextUtils.isEmpty(itemBean.getStorageKey())) {
                        BundlePlatform.getService(WeaklyConfigService.class)
                                .putBoolean(itemBean.getStorageKey(), isOn);
                    }
                })
                .doOnNext(itemBean -> modifyDependenciesEnable(itemBean.getEnableDependencies(), isOn))
                .filter(itemBean -> Utils.isNotNull(context) && !TextUtils.isEmpty(itemBean.getRoute()))
                .flatMap(itemBean -> {
                    // For example, position 2, switched on, with storage key "k" gives the queries
                    // __position=2, __checkedState=true and k=true.
                    UriBuilder uriBuilder = UriBuilder.parse(itemBean.getRoute())
                            .addQuery("__position", getAdapterPosition() + "")
                            .addQuery("__checkedState", String.valueOf(isOn));
                    if (!TextUtils.isEmpty(itemBean.getStorageKey())) {
                        uriBuilder.addQuery(itemBean.getStorageKey(), String.valueOf(isOn));
                    }
                    return BundlePlatform.routeObservable(context, uriBuilder.build());
                })
                .subscribe(Actions.empty(), throwable -> Log.e("SwitchViewHolder", "switch change failed", throwable));
    }

    @Override
    public void onClick(View v) {
        // Because the listener is attached, toggling the switch here calls onCheckedChanged, just
        // as touching the switch directly does.
        switchView.toggle();
    }
}
