/*
 * Debug dialog that lists the WebView cookies for one URL, one row per cookie. onCreate reads the
 * URL once, so setUrl must be called before the dialog is created. The cookie string is fetched
 * from CookieManager, split on ';', and handed to a RecyclerView adapter that shows each piece in
 * one TextView.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugCookieDialog extends DebugBaseDialog {

    /**
     * Read only in onCreate, so calling setUrl after the dialog is created does not refresh the
     * list.
     */
    private String mUrl;

    public DebugCookieDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.knb_view_debug_cookie_dialog);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(mUrl);
        List<String> cookieList = new ArrayList<>();
        // A null or empty cookie string leaves the list empty, so the adapter reports zero rows.
        if (cookieStr != null && cookieStr.length() > 0) {
            // Splits on ';' without trimming, so every entry after the first keeps its leading
            // space.
            String[] cookies = cookieStr.split(";");
            cookieList.addAll(Arrays.asList(cookies));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_cookie);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CookieAdapter(cookieList));
    }

    /**
     * Returns this so calls can be chained, e.g. new DebugCookieDialog(ctx).setUrl(url).show().
     */
    public DebugCookieDialog setUrl(String url) {
        mUrl = url;
        return this;
    }

    private static class CookieViewHolder extends RecyclerView.ViewHolder {
        private TextView mCookieTxt;

        public CookieViewHolder(View itemView) {
            super(itemView);
            mCookieTxt = (TextView) itemView.findViewById(R.id.txt_cookie);
        }

    }

    /**
     * Keeps the list it is given by reference; row position maps directly to the list index.
     */
    private static class CookieAdapter extends RecyclerView.Adapter<CookieViewHolder> {
        private List<String> mCookieList;

        CookieAdapter(List<String> cookieList) {
            mCookieList = cookieList;
        }

        @Override
        public CookieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CookieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.knb_item_cookie,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(CookieViewHolder holder, int position) {
            holder.mCookieTxt.setText(mCookieList.get(position));
        }

        @Override
        public int getItemCount() {
            return mCookieList == null ? 0 : mCookieList.size();
        }
    }
}
