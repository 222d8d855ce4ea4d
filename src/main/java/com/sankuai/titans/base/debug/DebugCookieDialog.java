/*
 * Debug dialog listing the WebView cookies for one URL, one entry per row. setUrl must be called
 * before the dialog is first shown, because onCreate reads the url field once to fetch cookies
 * from CookieManager. The cookie string is split on semicolons and fed to a ListView adapter that
 * reuses rows through a view holder.
 */
package com.sankuai.titans.base.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.titans.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugCookieDialog extends TitansDebugBaseDialog {

    private static class CookieViewHolder {
        TextView text;
    }

    private static class CookieAdapter extends BaseAdapter {

        private final List<String> cookies;

        CookieAdapter(List<String> cookies) {
            this.cookies = cookies;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows; the dialog itself always passes a non-null list.
            return cookies == null ? 0 : cookies.size();
        }

        @Override
        public Object getItem(int i) {
            return cookies.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the adapter does not declare stable ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CookieViewHolder holder;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.titans_item_cookie, viewGroup, false);
                holder = new CookieViewHolder();
                holder.text = view.findViewById(R.id.txt_cookie);
                view.setTag(holder);
            } else {
                holder = (CookieViewHolder) view.getTag();
            }
            holder.text.setText(cookies.get(i));
            return view;
        }
    }

    private String url;

    public DebugCookieDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titans_debug_cookie_dialog);
        String str = CookieManager.getInstance().getCookie(url);
        List<String> list = new ArrayList<>();
        if (str != null && str.length() > 0) {
            // The split keeps each part as it is, so entries after the first keep their leading
            // space; for example, "a=1; b=2" gives "a=1" and " b=2".
            list.addAll(Arrays.asList(str.split(";")));
        }
        ListView listView = findViewById(R.id.list_cookie);
        CookieAdapter adapter = new CookieAdapter(list);
        listView.setAdapter(adapter);
    }


    public DebugCookieDialog setUrl(String url) {
        this.url = url;
        return this;
    }
}
