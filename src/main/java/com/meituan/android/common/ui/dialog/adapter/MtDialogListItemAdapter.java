/*
 * Supplies a ListView with one text row per item of a list of char sequences, inflating the
 * commonui_dialog_list_textview layout and caching its text view in a holder stored as the row's
 * tag. The array constructor wraps the array as a fixed-size list backed by it, so later changes
 * to array elements show up on the next redraw.
 */
package com.meituan.android.common.ui.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

import java.util.Arrays;
import java.util.List;

public class MtDialogListItemAdapter extends BaseAdapter {
    private List<CharSequence> items;
    private Context context;


    public MtDialogListItemAdapter(Context context, CharSequence[] items) {
        this(context, Arrays.asList(items));

    }

    public MtDialogListItemAdapter(Context context, List<CharSequence> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; no id is stored per item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;

        // A fresh row is inflated only when the list offers no recycled view; a recycled row
        // already carries its holder in the tag, so the findViewById lookup runs once per row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(com.meituan.android.common.ui
                .R.layout.commonui_dialog_list_textview, null);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // A null item is shown as empty text rather than keeping the text left over from the
        // recycled row.
        if (items.get(position) != null) {
            h.textView.setText(items.get(position));
        } else {
            h.textView.setText("");
        }

        return convertView;
    }


    private class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
