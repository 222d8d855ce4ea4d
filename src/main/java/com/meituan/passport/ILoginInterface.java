package com.meituan.passport;

import android.view.View;

/**
 * ILoginInterface callback接口
 */
public interface ILoginInterface {
    /**
     * 统一处理用户点击事件
     *
     * @param v 被点击的View
     */
    void onClick(View v);
}
