/*
 * Supplies MRNWebView instances through the IExMRNWebViewInjectHandler interface, with one factory
 * method for each standard Android view constructor form, so the caller picks the method that
 * matches the inflation data it has.
 */
package com.sankuai.saas.extension.knb.inject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.sankuai.saas.extension.knb.view.MRNWebView;
import com.sankuai.saas.extension.mrn.handler.IExMRNWebViewInjectHandler;

public class ExMRNWebViewInjectHandler implements IExMRNWebViewInjectHandler {

    @NonNull
    @Override
    public View createView(Context context) {
        return new MRNWebView(context);
    }

    @NonNull
    @Override
    public View createViewWithAttributes(Context context, AttributeSet attrs) {
        // Attributes and style are forwarded unchanged, and none of the three methods keeps a
        // reference to the view it creates.
        return new MRNWebView(context, attrs);
    }

    @NonNull
    @Override
    public View createViewWithAttributesAndStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        return new MRNWebView(context, attrs, defStyleAttr);
    }
}
