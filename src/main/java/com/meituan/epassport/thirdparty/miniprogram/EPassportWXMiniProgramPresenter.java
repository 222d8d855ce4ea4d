/*
 * Opens a WeChat mini program from the view's activity through a WeChat API handle built with the
 * manifest key. When WeChat is installed, launchMiniProgram fills a WXLaunchMiniProgram request
 * with the given token as user name, the path and the type, and sends it. Otherwise it shows a
 * toast asking the user to install WeChat. onDestroy drops the view reference.
 */
package com.meituan.epassport.thirdparty.miniprogram;

import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Objects;

public class EPassportWXMiniProgramPresenter implements IEPassportWXMiniProgramPresenter {
    private final IWXAPI wxApi;
    private IEPassportWXMiniProgramView view;

    public EPassportWXMiniProgramPresenter(IEPassportWXMiniProgramView view) {
        Objects.requireNonNull(view, "IEPassportLoginView is null");
        this.view = view;
        this.wxApi = WXAPIFactory.createWXAPI(this.view.getFragmentActivity(), EPManifestUtil.getWeixinKey(this.view.getFragmentActivity().getApplicationContext()), false);
    }

    @Override
    public void showLoading(boolean isShow) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // 清楚view实例
        this.view = null;
    }

    @Override
    public void launchMiniProgram(String miniProToken, String miniProPath, int miniProTestFormalType) {
        if (LifecycleUtils.isActivityUnavailable(this.view.getFragmentActivity())) {
            return;
        }
        if (wxApi.isWXAppInstalled()) {
            // The three arguments go into the request unchanged and unchecked; whatever WeChat
            // does with the request is not seen here.
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniProToken;
            req.path = miniProPath;
            req.miniprogramType = miniProTestFormalType;
            wxApi.sendReq(req);
        } else {
            String wxAppNotFoundMsg = "请先安装微信";
            if (view != null) {
                ToastUtil.showToastSafely(view.getFragmentActivity(), wxAppNotFoundMsg);
            }
        }
    }
}
