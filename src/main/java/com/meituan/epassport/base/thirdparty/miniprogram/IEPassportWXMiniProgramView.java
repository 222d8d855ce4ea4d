package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.base.ui.IView;

/**
 * 微信小程序跳转的页面回调：加载态与宿主 Activity 来自 IView
 */
public interface IEPassportWXMiniProgramView extends IView {
}
