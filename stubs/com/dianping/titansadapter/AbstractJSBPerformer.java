// Stand-in for the web container's base host-services performer: every service answers "failed" unless overridden.
package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;

import org.json.JSONObject;

public abstract class AbstractJSBPerformer implements IJSBPerformer {

    @Override
    public void getFingerprint(GetFingerprintTitans args, IJSHandlerDelegate<TTFingerprint> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void login(IJSHandlerDelegate<TTResult> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void logout(IJSHandlerDelegate<TTResult> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void bind(BindTitans args, IJSHandlerDelegate<TTBind> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void getCityInfo(IJSHandlerDelegate<TTCityInfo> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void getLocation(JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void pay(PayTitans args, IJSHandlerDelegate<TTPay> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void share(ShareTitans args, IJSHandlerDelegate<TTShare> delegate) {
        delegate.failCallback(null);
    }

    @Override
    public void uploadPhoto(UploadPhotoTitans args, IJSHandlerDelegate<TTUploadPhoto> delegate) {
        delegate.failCallback(null);
    }
}
