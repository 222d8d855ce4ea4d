/*
 * Builds and shows the debug board: a flat list of item beans drawn by RecyclerViewAdapter with
 * DebugBoardAdapterViewManager. onCreate fills the list through buildItemBeans, which adds a stage
 * item, a divider and a scan item, then groups parsed from an asset JSON file, then the groups in
 * ConfigConstants.DEBUG_ITEMS, both through fillGroupOption. An item with an enable-dependent key
 * copies the checked state of a switch item with that key, which must already be in the list, so a
 * dependency has to come earlier in display order. Getters expose the list, layout manager and
 * adapter.
 */
package com.sankuai.saas.foundation.debug.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.debug.ui.adapter.DebugBoardAdapterViewManager;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewAdapter;
import com.sankuai.saas.foundation.debug.ui.bean.DividerItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.SwitchItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.TextItemBean;
import com.sankuai.saas.foundation.debug.utils.ConfigConstants;
import com.sankuai.saas.foundation.debug.utils.ConvertUtils;
import com.sankuai.saas.framework.annotation.Router;
import com.sankuai.saas.framework.utils.IOUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Router(uri = "debug/debugBoard")
public class DebugBoardActivity
        extends AppCompatActivity
        implements IActivityProp {

    /**
     * Rows in display order, mixing group titles, options and dividers; this same list object is
     * passed to the adapter in onCreate.
     */
    private final List<IItemBean> itemBeans = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView.Adapter recyclerViewAdapter;

    /**
     * 配置状态栏的 Immerse
     */
    private void applyImmerse() {
        ImmerseConfiguration.Builder builder = new ImmerseConfiguration.Builder()
                .setBarState(2).setNavigationBarState(2);
        ImmerseHelper immerseHelper = new ImmerseHelper(this, builder.build());
        immerseHelper.setStatusBarColor(R.color.saas_foundation_debug_toolbar);
    }

    private void buildItemBeans(List<IItemBean> itemBeans) {
        // One divider instance is added at every divider position, so the list can hold the same
        // object many times.
        DividerItemBean dividerItemBean = new DividerItemBean();

        // 应用环境以及扫码
        itemBeans.add(createStateOption());
        itemBeans.add(dividerItemBean);
        itemBeans.add(createScanCodeItemBean());

        // 配置文件中的 Debug 选项
        String bundleDebugString = IOUtils.readAssetFile("bundleframework" + File.separator + "bundle_debug_config_ex.json");
        // Each parsed group is a title bean carrying its options; passing preferred as true below
        // means the first group is shown without its title.
        List<GroupTitleItemBean> groupTitleItemBeans = JSON.parseArray(bundleDebugString, GroupTitleItemBean.class);
        fillGroupOption(itemBeans, groupTitleItemBeans, dividerItemBean, true);

        // These static groups come after the asset groups, so their options can depend on switch
        // keys from the asset file, but asset options cannot depend on keys defined here.
        fillGroupOption(itemBeans, ConfigConstants.DEBUG_ITEMS, dividerItemBean, false);
    }

    private TextItemBean createStateOption() {
        TextItemBean itemBean = new TextItemBean();
        itemBean.setTitle("App环境");
        itemBean.setSummary("当前环境为" + ConvertUtils.getStageDesc(SaContext.getStage()));
        itemBean.setRoute("debug/updateStage");
        return itemBean;
    }

    /**
     * preferred 为 true 时，第一组只追加其选项，不追加组标题
     */
    private void fillGroupOption(List<IItemBean> itemBeans, List<GroupTitleItemBean> groupTitleItemBeans, IItemBean dividerItemBean, boolean preferred) {
        // Nothing is added for an empty group list.
        if (CollectionUtils.isEmpty(groupTitleItemBeans)) {
            return;
        }
        if (preferred) {
            // remove(0) takes the first group out of the caller's list, so the loop below never
            // sees it and its title bean is never added.
            final List<IItemBean> options = groupTitleItemBeans.remove(0).getOptions();
            if (CollectionUtils.isNotEmpty(options)) {
                for (final IItemBean bean : options) {
                    // Each preferred option is preceded by a divider, which also separates the
                    // first one from the items before it. Example: options A and B append divider,
                    // A, divider, B.
                    itemBeans.add(dividerItemBean);

                    // The lookup scans only items already appended, including earlier options of
                    // this same group.
                    if (!TextUtils.isEmpty(bean.getEnableDependentKey())) {
                        bean.setEnable(findItemBeanEnable(itemBeans, bean.getEnableDependentKey()));
                    }

                    itemBeans.add(bean);
                }
            }
        }

        for (GroupTitleItemBean bean : groupTitleItemBeans) {
            final List<IItemBean> options = bean.getOptions();
            // A group with no options adds nothing, not even its title.
            if (CollectionUtils.isEmpty(options)) {
                continue;
            }

            itemBeans.add(bean);

            for (int i = 0; i < options.size(); i++) {
                final IItemBean subItemBean = options.get(i);
                // Dividers go between options only: a group G with options C and D appends G, C,
                // divider, D.
                if (i != 0) {
                    itemBeans.add(dividerItemBean);
                }

                if (!TextUtils.isEmpty(subItemBean.getEnableDependentKey())) {
                    subItemBean.setEnable(findItemBeanEnable(itemBeans, subItemBean.getEnableDependentKey()));
                }

                itemBeans.add(subItemBean);
            }
        }
    }

    private IItemBean createScanCodeItemBean() {
        final TextItemBean itemBean = new TextItemBean();
        itemBean.setTitle("扫码");
        itemBean.setRoute("debug/scanCode");
        return itemBean;
    }

    /**
     * 查找 key 对应的开关项，返回其选中状态
     */
    private static boolean findItemBeanEnable(List<IItemBean> itemBeans, @NonNull String key) {
        // Takes the first item whose key matches. A missing key throws from requireNonNull and a
        // match that is not a SwitchItemBean fails the state check, so a bad dependency in either
        // config makes buildItemBeans throw.
        IItemBean targetItemBean = null;
        for (IItemBean itemBean : itemBeans) {
            if (TextUtils.equals(itemBean.getKey(), key)) {
                targetItemBean = itemBean;
                break;
            }
        }
        Objects.requireNonNull(targetItemBean);
        Preconditions.checkState(targetItemBean instanceof SwitchItemBean);
        return ((SwitchItemBean) targetItemBean).getCheckedState();
    }

    @Nullable
    @Override
    public String activityId() {
        return "DebugBoard";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String key) {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏效果
        setContentView(R.layout.saas_foundation_debug_activity_board);
        applyImmerse();

        // setup Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Emptied first so building starts from an empty list instead of appending to earlier
        // items.
        itemBeans.clear();
        buildItemBeans(itemBeans);

        // setup RecyclerView
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is constructed with the itemBeans field itself.
        recyclerViewAdapter = new RecyclerViewAdapter(this, new DebugBoardAdapterViewManager(), itemBeans);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow enabled on the action bar above arrives as android.R.id.home and closes the
        // board.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the field itself, the same list given to the adapter.
     */
    public List<IItemBean> getItemBeans() {
        return itemBeans;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public RecyclerView.Adapter getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }
}
