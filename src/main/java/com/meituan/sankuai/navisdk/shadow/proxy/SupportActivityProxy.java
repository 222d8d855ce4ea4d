package com.meituan.sankuai.navisdk.shadow.proxy;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

@Keep
public class SupportActivityProxy {
    /**
     * A null or empty tag adds the fragment without a tag. Otherwise the tag is given too.
     */
    public static void commitAllow(final FragmentActivity baseActivity, final Fragment fragment, final int containerId, final String tag) {
        final FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
        if(!TextUtils.isEmpty(tag)){
            ft.add(containerId, fragment,tag);
        }else {
            ft.add(containerId, fragment);
        }

        ft.commitAllowingStateLoss();
    }
}
