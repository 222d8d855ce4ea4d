/*
 * Adapter for the offline overview list. Each row shows a package configuration's scope, group and
 * switch state, along with the hash, update kind and update time of the OfflineConfig that
 * OfflineCenter holds for the same scope. The constructor fetches OfflineCenter's config map keyed
 * by scope and keeps only input entries whose scope appears in it. onBindViewHolder then looks
 * each row's scope up in that same map.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.titans.offline.OfflineCenter;
import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineHornConfig;
import com.sankuai.meituan.android.knb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OfflineGlobalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OfflineHornConfig> mItems;

    private final Context mContext;

    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Fetched once in the constructor and never refreshed by this adapter.
     */
    private Map<String, OfflineConfig> mConfigMap;

    public OfflineGlobalAdapter(Context context, List<OfflineHornConfig> items) {
        mContext = context;
        // The adapter fills its own list, so the caller's list is not modified; a null input
        // simply gives zero rows.
        mItems = new ArrayList<>();
        // Update times are shown to the minute on a 24-hour clock.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
        mConfigMap = OfflineCenter.getInstance().getAllOfflineConfig();
        if (items != null) {
            for (OfflineHornConfig config : items) {
                // 只显示已更新过的离线包和业务
                if (config != null && mConfigMap.get(config.getScope()) != null) {
                    mItems.add(config);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OfflineGlobalViewHolder(LayoutInflater.from(mContext).inflate(R.layout.knb_item_debug_offline_global, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only OfflineGlobalViewHolder.
        OfflineGlobalViewHolder viewHolder = (OfflineGlobalViewHolder) holder;
        OfflineHornConfig item = mItems.get(position);
        viewHolder.scopeTxt.setText(item.getScope());
        viewHolder.groupTxt.setText(item.getGroup());
        viewHolder.switchTxt.setText(item.isSwitcher() ? "开" : "关");
        OfflineConfig config = mConfigMap.get(item.getScope());
        // The constructor already dropped scopes missing from the map, so the "未知" branch matters
        // only if a later lookup returns null.
        if (config != null) {
            viewHolder.hashTxt.setText(config.getZip0FileHash());
            // The isPatch flag chooses between the incremental ("增量更新") and full ("全量更新") labels.
            viewHolder.patchTxt.setText(config.isPatch ? "增量更新" : "全量更新");
            viewHolder.timeTxt.setText(mSimpleDateFormat.format(config.updateTime));
        } else {
            viewHolder.hashTxt.setText("未知");
            viewHolder.patchTxt.setText("未知");
            viewHolder.timeTxt.setText("未知");
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    private static class OfflineGlobalViewHolder extends RecyclerView.ViewHolder {
        TextView scopeTxt;
        TextView hashTxt;
        TextView patchTxt;
        TextView switchTxt;
        TextView timeTxt;
        TextView groupTxt;

        public OfflineGlobalViewHolder(View itemView) {
            super(itemView);
            scopeTxt = (TextView) itemView.findViewById(R.id.txt_scope);
            hashTxt = (TextView) itemView.findViewById(R.id.txt_hash);
            switchTxt = (TextView) itemView.findViewById(R.id.txt_switch);
            patchTxt = (TextView) itemView.findViewById(R.id.txt_patch);
            groupTxt = (TextView) itemView.findViewById(R.id.txt_group);
            timeTxt = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }
}
