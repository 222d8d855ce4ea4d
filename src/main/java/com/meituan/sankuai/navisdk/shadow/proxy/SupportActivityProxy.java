package com.meituan.sankuai.navisdk.shadow.proxy;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

@Keep
public class SupportActivityProxy {
    /**
     * A null or empty tag selects ft.f without a tag. Otherwise ft.g receives the tag.
     */
    public static void commitAllow(final FragmentActivity baseActivity, final Fragment fragment, final int containerId, final String tag) {
        final FragmentTransaction ft = baseActivity.getSupportFragmentManager().r();
        if(!TextUtils.isEmpty(tag)){
            ft.g(containerId, fragment,tag);
        }else {
            ft.f(containerId, fragment);
        }

        ft.r();
    }
}
