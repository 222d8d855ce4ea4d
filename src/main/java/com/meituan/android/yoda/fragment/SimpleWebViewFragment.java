package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A web page of the verification (the country picker, the SMS help): the URL given as
 * "wenview_url" in a web view.
 */
public class SimpleWebViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        Bundle args = getArguments();
        String url = args == null ? null : args.getString("wenview_url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
