package com.meituan.msi.api;

import android.content.Intent;

import com.meituan.msi.bean.MsiContext;

/**
 * An API that starts an activity for a result and answers its call when the result comes back.
 */
public interface IActivityResult {
    void onActivityResult(int resultCode, Intent data, MsiContext context);
}
