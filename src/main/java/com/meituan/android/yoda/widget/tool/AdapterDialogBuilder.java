/*
 * Builds an AlertDialog whose custom view is one vertical LinearLayout holding an optional title,
 * an optional RecyclerView list of strings, and any number of buttons. Each setter adds a child to
 * that shared layout and returns the builder, so calls chain, and build() installs the layout as
 * the dialog view. The title goes in at index 0, the list at index 1 or 0, and buttons are
 * appended, so the title and list sit above the buttons whatever order the setters are called in.
 * Taps on list rows reach the caller's DialogInterface listener through DialogListAdapter, with
 * the row position.
 */
package com.meituan.android.yoda.widget.tool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;

public final class AdapterDialogBuilder {

    /**
     * Owns cancelable behaviour and creates the dialog; it receives contentLayout only in build().
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Shared container that every setter adds into; its child order is the on-screen order from
     * top to bottom.
     */
    private LinearLayout contentLayout;

    /**
     * Points at the most recent title view, if any; setItems reads it to decide where the list
     * goes.
     */
    private TextView titleView;

    private Context context;

    private static final int DEFAULT_PADDING_DP16 = 16;

    /**
     * Rounds the dp2px result to the nearest int by adding 0.5 before truncating, e.g. 20dp at
     * density 2.0 gives 40.0, then 40.5, then 40px; it is computed once, when the class loads.
     */
    private static final int textPaddingPx = (int) (Utils.dp2px(20) + 0.5);

    private static final int titleTextColor = Color.parseColor("#333333");

    private static final int itemTextColor = Color.parseColor("#717171");

    private static final int itemHorizontalPaddingPx = (int) (Utils.dp2px(20) + 0.5);

    private static final int itemVerticalPaddingPx = (int) (Utils.dp2px(12) + 0.5);

    private AdapterDialogBuilder(Activity activity) {
        // Cancelable means back and outside touches can dismiss the dialog without any button
        // being pressed.
        dialogBuilder = new AlertDialog.Builder(activity).setCancelable(true);
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        context = activity;
    }

    public static AdapterDialogBuilder create(Activity activity) {
        return new AdapterDialogBuilder(activity);
    }

    public AdapterDialogBuilder setTitle(String title) {
        // Each call makes a new TextView and inserts it at index 0, so calling this twice leaves
        // two titles, with titleView holding the newer one.
        titleView = new AppCompatTextView(context);
        titleView.setPadding(textPaddingPx, textPaddingPx, textPaddingPx, textPaddingPx);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        titleView.setTextColor(titleTextColor);
        contentLayout.addView(titleView, 0);
        return this;
    }

    public AdapterDialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        // A null or empty array adds nothing and leaves the layout unchanged.
        if (items != null && items.length > 0) {
            RecyclerView recyclerView = new RecyclerView(context);
            // 设置垂直布局管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new DialogListAdapter(context, items, listener));
            // add divider item decoration
            recyclerView.addItemDecoration(new YodaRecycleViewItemDecoration(Color.parseColor("#DEDEDE"), Utils.dp2px(0.3f)));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // With a title at index 0 the list goes directly below it; without one it becomes the
            // first child, which still places it above any buttons already added.
            contentLayout.addView(recyclerView, titleView != null ? 1 : 0, layoutParams);
        }
        return this;
    }

    public AdapterDialogBuilder addButton(String text, View.OnClickListener listener) {
        // Inflated with a null parent, so no parent layout params apply; the params below are
        // supplied when the view is added.
        TextView confirmView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.yoda_button_effective_other_confirm, null, false);
        confirmView.setText(text);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        confirmView.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
        confirmView.setPadding(textPaddingPx, textPaddingPx, textPaddingPx, textPaddingPx);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // In a vertical LinearLayout only the horizontal part matters, so the button is
        // right-aligned.
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        confirmView.setClickable(true);
        // The listener gets the button view; nothing here dismisses the dialog, so the listener
        // must do that if needed.
        confirmView.setOnClickListener(listener);
        // Index -1 appends, so buttons stack in the order they were added.
        contentLayout.addView(confirmView, -1, layoutParams);
        return this;
    }

    public AlertDialog build() {
        // The layout is attached only here, so any setters called after build() change a view that
        // is already inside the created dialog.
        dialogBuilder.setView(contentLayout);
        return dialogBuilder.create();
    }

    /**
     * Raw adapter that creates its own ViewHolder type and casts back to it in onBindViewHolder;
     * it is created only with a non-empty items array.
     */
    static final class DialogListAdapter extends RecyclerView.Adapter {
        private Context context;

        private String[] items;

        DialogInterface.OnClickListener clickListener;

        DialogListAdapter(Context context,
                          String[] items,
                          DialogInterface.OnClickListener listener) {
            this.context = context;
            this.items = items;
            this.clickListener = listener;
        }

        /**
         * Reuses the button layout for each row; the second setPadding call overrides the first,
         * so the final padding is 20dp on the sides and 12dp above and below.
         */
        public ViewHolder inflateItemView(ViewGroup parent, int viewType) {
            TextView textView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.yoda_button_effective_other_confirm, parent, false);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setPadding(textPaddingPx, 0, textPaddingPx, 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            textView.setTextColor(itemTextColor);
            textView.setPadding(itemHorizontalPaddingPx, itemVerticalPaddingPx, itemHorizontalPaddingPx, itemVerticalPaddingPx);
            ViewHolder viewHolder = new ViewHolder(textView);
            return viewHolder;
        }

        /**
         * The click handler captures the position passed at bind time, and forcing the width to
         * MATCH_PARENT makes the whole row width tappable rather than just the text.
         */
        public void bindItem(ViewHolder holder, final int position) {
            holder.textView.setText(items[position]);
            // 设置textview宽度填充父view
            ViewGroup.LayoutParams params = holder.textView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            holder.textView.setLayoutParams(params);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The DialogInterface argument is always null here, so listeners may only
                        // use the position, which indexes into the items array.
                        clickListener.onClick(null, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        private static final class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            ViewHolder(TextView itemView) {
                super(itemView);
                this.textView = itemView;
            }
        }
    }
}
