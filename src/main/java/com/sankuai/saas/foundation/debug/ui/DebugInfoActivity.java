/*
 * Lists read-only debug facts as "label: value" strings: environment flags, app and build values
 * from SaContext, device identifiers, then every custom parameter from SaContext.getAllParams.
 * onCreate sets up the toolbar and status bar, fills items through buildDebugInfoList, and binds a
 * RecyclerView whose inner adapter reads items by position. Rows are plain text with no click
 * handling.
 */
package com.sankuai.saas.foundation.debug.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.framework.annotation.Router;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Router(uri = "debug/info")
public class DebugInfoActivity
        extends AppCompatActivity
        implements IActivityProp {

    /**
     * Backing list for the inner adapter; its size is the row count.
     */
    private final List<String> items = new ArrayList<>();

    /**
     * 配置状态栏的 Immerse
     */
    private void applyImmerse() {
        ImmerseConfiguration.Builder builder = new ImmerseConfiguration.Builder()
                .setBarState(2)
                .setNavigationBarState(2);
        ImmerseHelper immerseHelper = new ImmerseHelper(this, builder.build());
        immerseHelper.setStatusBarColor(R.color.saas_foundation_debug_toolbar);
    }

    private void buildDebugInfoList() {
        // Cleared first so rebuilding replaces rows instead of duplicating them.
        items.clear();

        // Env
        items.add("Debug模式: " + SaContext.isBeta());
        items.add("Release模式: " + SaContext.isProduction());
        items.add("Strict严格模式: " + SaContext.isDebugMode());

        // App
        items.add("AppScheme: " + SaContext.getAppName());
        items.add("AppIdMT: " + SaContext.getAppId());
        items.add("AppIdDP: " + SaContext.getVersionCode());
        items.add("AppName: " + SaContext.getAppKey());
        items.add("包名: " + SaContext.getContext().getPackageName());
        items.add("BuildType: " + SaContext.getBuildType());
        items.add("Flavor变体: " + SaContext.getAppChannel());
        items.add("Channel渠道: " + SaContext.getBuildType());
        items.add("VersionCode版本号: " + SaContext.getEffectiveVersionCode());
        items.add("VersionName版本名: " + SaContext.getEffectiveVersionName());

        // Device
        items.add("Uuid: " + SaContext.getUuidAndReportIfEmpty());
        items.add("DeviceId设备Id: " + SaContext.getSerialNumber());

        // 自定义
        final Map<String, String> paramsMap = SaContext.getAllParams();
        for (final String key : paramsMap.keySet()) {
            items.add(key + ": " + paramsMap.get(key));
        }
    }

    @Nullable
    @Override
    public String activityId() {
        return "DebugInfo";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String key) {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_foundation_debug_activity_info);
        applyImmerse();

        // setup Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Filled before the adapter is set, so the first layout already has every row.
        buildDebugInfoList();

        // setup RecyclerView
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Holds the TextView with id text; that view itself is passed to the superclass as the
     * holder's item view.
     */
    private static class TextViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView txtView;

        private TextViewHolder(TextView txtView) {
            super(txtView);
            this.txtView = txtView;
        }
    }

    /**
     * Inner, not static, so it can read the activity's items field and use the activity as the
     * inflater's context.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<TextViewHolder> {

        private final LayoutInflater inflater;

        private RecyclerViewAdapter() {
            this.inflater = LayoutInflater.from(DebugInfoActivity.this);
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            // Adapter positions map one to one onto items.
            holder.txtView.setText(items.get(position));
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but attachToRoot false, since
            // RecyclerView adds item views itself.
            final View itemView = inflater.inflate(R.layout.saas_foundation_debug_info_item_text, parent, false);
            final TextView textView = itemView.findViewById(R.id.text);
            return new TextViewHolder(textView);
        }

        @Override
        public int getItemCount() {
            // Read on each call, so the count always matches the current items list.
            return items.size();
        }
    }
}
