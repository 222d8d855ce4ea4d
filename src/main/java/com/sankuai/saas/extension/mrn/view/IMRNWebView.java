/*
 * Contract for a view that loads a URL and receives resume, pause and destroy lifecycle calls.
 */
package com.sankuai.saas.extension.mrn.view;

public interface IMRNWebView {
    void loadUrl(String url);

    void destroy();

    void onResume();

    void onPause();
}
