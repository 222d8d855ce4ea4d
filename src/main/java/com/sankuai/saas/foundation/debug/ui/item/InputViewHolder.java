/*
 * Shows an editable settings row whose values live in WeaklyConfigService as strings. Binding
 * builds a summary with one line per entry, reading each entry's storage key with its default. A
 * tap opens a dialog with one prefilled input per entry. Confirming stores each trimmed input,
 * asks the DebugBoardActivity adapter to rebind this position so the summary refreshes, and then
 * routes to the bean's route if it has one. The bean from the latest bind is shared by binding,
 * the click handler and save.
 */
package com.sankuai.saas.foundation.debug.ui.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.debug.ui.DebugBoardActivity;
import com.sankuai.saas.foundation.debug.ui.adapter.RecyclerViewHolder;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.InputItemBean;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * for {@link com.sankuai.saas.foundation.debug.ui.bean.InputItemBean}
 */
public class InputViewHolder extends RecyclerViewHolder implements View.OnClickListener {

    /**
     * Printed in the summary in place of a stored value that is empty.
     */
    private static final String DEFAULT_NONE = "none";
    /**
     * Also cast to DebugBoardActivity in save, so this holder must be built with that activity as
     * its context.
     */
    private final Context context;
    private final TextView titleView;
    private final TextView summaryView;
    /**
     * Replaced on every bind and null before the first one, which is why onClick checks it.
     */
    private InputItemBean itemBean;

    public InputViewHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.saas_foundation_debug_item_text, parent, false));
        this.context = context;
        titleView = itemView.findViewById(R.id.item_title);
        summaryView = itemView.findViewById(R.id.item_summary);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindViewHolder(int position, IItemBean itemBean) {
        this.itemBean = InputItemBean.class.cast(itemBean);
        // A disabled clickable view takes the touch but does not call onClick, so a disabled row
        // opens no dialog.
        itemView.setEnabled(this.itemBean.isEnable());
        titleView.setEnabled(this.itemBean.isEnable());
        summaryView.setEnabled(this.itemBean.isEnable());

        titleView.setText(this.itemBean.getTitle());

        showSummary(this.itemBean);
    }

    private void showSummary(InputItemBean itemBean) {
        StringBuilder builder = new StringBuilder();
        // 每一个Entry 是一行数据，数据由多个存在WeaklyConfig中数据组成
        List<InputItemBean.Entry> entries = itemBean.getEntries();
        // A null entry list counts as zero entries, which leaves the summary empty.
        final int entrySize = (entries == null) ? 0 : entries.size();
        for (int i = 0; i < entrySize; i++) {
            InputItemBean.Entry entry = entries.get(i);
            final String storageKey = entry.getStorageKey();
            String value = BundlePlatform.getService(WeaklyConfigService.class)
                    .getString(storageKey, entry.getDefaultValue());
            // For example, an entry described as "Host" whose stored value is empty adds the line
            // "Host: none".
            builder.append(entry.getDesc()).append(": ").append(TextUtils.isEmpty(value) ? DEFAULT_NONE : value);
            builder.append("\n");
        }
        // Each line ends with a newline, so the last one is removed; two entries give "A: 1\nB:
        // none" with no trailing blank line.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        String summary = builder.toString();
        // The summary is only empty when there are no entries, and the summary view is then
        // hidden.
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
        }
    }

    @Override
    public void onClick(View v) {
        // A row without a bean or without entries opens no dialog, because the dialog would have
        // no input rows.
        if (itemBean == null || !CollectionUtils.isNotEmpty(itemBean.getEntries())) {
            return;
        }

        // The position is read now, before the dialog opens, and save uses it later to rebind the
        // row and as the route's position.
        final int adapterPosition = getAdapterPosition();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent because the AlertDialog provides its own container
        // through setView.
        View dialogView = inflater.inflate(R.layout.saas_foundation_debug_item_input_dialog, null);
        LinearLayout inputContainer = dialogView.findViewById(R.id.input_container);

        // EntryInputItemView 用于保存弹窗中每一行数据对应的View和Bean数据
        List<EntryInputItemView> entryInputItemViews = new ArrayList<>();
        // 动态向弹出的Dialog中添加View
        for (InputItemBean.Entry entry : itemBean.getEntries()) {
            // Inflated against the container so it gets that container's layout params, then added
            // to the container on the next lines.
            View entryItemView = inflater.inflate(R.layout.saas_foundation_debug_item_input_dialog_entry, inputContainer, false);
            EntryInputItemView entryInputItemView = new EntryInputItemView(entryItemView, entry);
            entryInputItemView.bind();
            entryInputItemViews.add(entryInputItemView);
            inputContainer.addView(entryItemView);
        }

        // Only the confirm button calls save; cancel does nothing, so nothing is stored.
        new AlertDialog.Builder(context)
                .setTitle(itemBean.getTitle())
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> save(entryInputItemViews, adapterPosition))
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .create().show();

    }


    private void save(List<EntryInputItemView> entryInputItemViews, int adapterPosition) {
        // 把手动输入的数据进行持久化
        final WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);

        for (EntryInputItemView itemView : entryInputItemViews) {
            // Every entry is written, including empty input, which is stored as an empty string
            // and later shown as "none" in the summary.
            weaklyConfigService.putString(itemView.entry.getStorageKey(), itemView.inputView.getText().toString().trim());
        }

        if (itemBean == null) {
            return;
        }

        // 更新Input
        DebugBoardActivity.class.cast(context).getRecyclerViewAdapter().notifyItemChanged(adapterPosition);

        if (context == null || TextUtils.isEmpty(itemBean.getRoute())) {
            return;
        }
        // 数据更新到Weakly中之后尝试进行路由
        UriBuilder builder = UriBuilder.parse(itemBean.getRoute())
                .addQuery("__position", adapterPosition + "");
        for (EntryInputItemView itemView : entryInputItemViews) {
            String inputText = itemView.inputView.getText().toString().trim();
            // Empty inputs are left out of the route query, but they were still stored above as
            // empty strings.
            if (!TextUtils.isEmpty(inputText)) {
                builder.addQuery(itemView.entry.getStorageKey(), inputText);
            }
        }
        BundlePlatform.route(context, builder.build());
    }

    /**
     * Holds one dialog row's views together with its entry so that save can read that row's input
     * and write it under the entry's storage key.
     */
    private static class EntryInputItemView {
        private final View rootView;
        private final TextView titleView;
        private final EditText inputView;
        private InputItemBean.Entry entry;

        /**
         * 把EntryBean中保存的数据设置到View中
         */
        private void bind() {
            titleView.setText(entry.getDesc());
            // Uses the same read as the summary, so the dialog starts with the values the row
            // shows, except that an empty value shows as blank input rather than "none".
            String value = BundlePlatform.getService(WeaklyConfigService.class).getString(entry.getStorageKey(), entry.getDefaultValue());
            inputView.setText(value);

        }

        private EntryInputItemView(View rootView, InputItemBean.Entry entry) {
            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.entry_title);
            inputView = rootView.findViewById(R.id.entry_input);
            this.entry = entry;
        }
    }

}
