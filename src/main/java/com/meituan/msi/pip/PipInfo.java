/*
 * Plain holder for one page's picture-in-picture state; callers read and write its public fields
 * directly.
 */
package com.meituan.msi.pip;

import android.content.Intent;
import android.view.View;

public class PipInfo {
    public int mode;// pip mode 枚举值
    public boolean isFloating; //是否悬浮中
    public PictureInPictureExitEventListener exitListener; //退出监听
    public Intent intent;
    public String url;
    public String title;
    public View view;
    public String pageId; // 页面pageId
}
