// Stand-in for the web container's host services a page may call: fingerprint, user, login, logout, bind, city, location, pay, share, photo upload.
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

public interface IJSBPerformer {

    void getFingerprint(GetFingerprintTitans args, IJSHandlerDelegate<TTFingerprint> delegate);

    void getUserInfo(IJSHandlerDelegate<TTUserInfo> delegate);

    void login(IJSHandlerDelegate<TTResult> delegate);

    void logout(IJSHandlerDelegate<TTResult> delegate);

    void bind(BindTitans args, IJSHandlerDelegate<TTBind> delegate);

    void getCityInfo(IJSHandlerDelegate<TTCityInfo> delegate);

    void getLocation(JSONObject args, IJSHandlerDelegate<JsBridgeResult> delegate);

    void pay(PayTitans args, IJSHandlerDelegate<TTPay> delegate);

    void share(ShareTitans args, IJSHandlerDelegate<TTShare> delegate);

    void uploadPhoto(UploadPhotoTitans args, IJSHandlerDelegate<TTUploadPhoto> delegate);
}
