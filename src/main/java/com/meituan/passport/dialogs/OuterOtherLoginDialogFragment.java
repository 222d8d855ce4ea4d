/*
 * Builds a bottom-sheet dialog that lists alternative login choices supplied by the callback, one
 * row per entry with a divider after each, followed by a cancel row from the layout. createContent
 * stores the inflater that createItemView later relies on, so content must be created before
 * onViewCreated builds the rows. Tapping the backdrop or the cancel row dismisses with animation,
 * while item rows send clicks to this fragment.
 */
package com.meituan.passport.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.passport.R;
import com.meituan.passport.pojo.KeyValue;
import com.meituan.passport.utils.Utils;

import java.util.List;

public class OuterOtherLoginDialogFragment extends BottomListDialogFragment {

    public final static String OTHER_LOGIN_TYPES = "other_login_types";

    /**
     * Set in createContent; until then it is null, so createItemView would throw if called
     * earlier.
     */
    private LayoutInflater inflater;

    @Override
    public View createItemView(final String tag, String itemText, ViewGroup parent) {

        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.passport_other_login_dialog_item,
                parent,
                false);
        //item文本
        TextView textView = rootView.findViewById(R.id.other_item_text);
        textView.setText(itemText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // 48 dp converted to pixels, matching the cancel row's height on any screen density.
        l.height = Utils.dp2px(getContext(), 48);
        rootView.setOnClickListener(this);

        // The tag carries the entry key so the shared click handler can tell which row was tapped.
        rootView.setTag(tag);

        return rootView;
    }

    @Override
    protected View createContent(LayoutInflater inflater, ViewGroup rootView) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.passport_other_login_dialog, rootView, false);
    }

    @Override
    public View createDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#f2f2f2"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The whole fragment view acts as a tinted scrim, so a tap outside the content dismisses
        // the dialog.
        view.setBackgroundColor(getScrimColor());
        view.setOnClickListener(v -> dismissWithAnimation());

        LinearLayout rootView = view.findViewById(R.id.other_dialog);

        Callback call = (Callback) getCallback();
        if (call == null) {
            return;
        }

        List<KeyValue> items = call.getData();
        // This early return, like the one above, also skips the cancel-row setup below, leaving
        // cancel without its listener.
        if (items == null || items.size() == 0) {
            return;
        }

        int index = 0;
        for (KeyValue item : items) {
            View itemView = createItemView(item.key, item.value.getText(),rootView);
            // index counts rows and dividers together, so entries go in at the top in order ahead
            // of the cancel row; two items fill positions 0 to 3.
            rootView.addView(itemView, index++);
            rootView.addView(createDivider(), index++, createDividerLayoutParams());
        }

        //取消布局
        TextView cancelTextView = rootView.findViewById(R.id.cancel);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancelTextView.getLayoutParams();
        lp.height = Utils.dp2px(getContext(), 48);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });

    }
}
