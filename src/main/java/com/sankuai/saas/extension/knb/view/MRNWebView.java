/*
 * A web view that inherits all of its behavior from TitansXWebView and can be handed out as an
 * IMRNWebView; each of its three constructors only forwards to the matching superclass
 * constructor.
 */
package com.sankuai.saas.extension.knb.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.meituan.android.knb.TitansXWebView;
import com.sankuai.saas.extension.mrn.view.IMRNWebView;

public class MRNWebView extends TitansXWebView implements IMRNWebView {

    public MRNWebView(Context context) {
        super(context);
    }

    public MRNWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRNWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
