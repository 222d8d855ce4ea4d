// Stand-in for the MBar barcode engine's decode callback.
package com.meituan.android.edfu.mbar.camera.decode;

import com.meituan.android.edfu.mbar.camera.decode.impl.CallBackResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MBarParameter;

public interface DecodeCallback {
    void onDecodeSuccess(CallBackResult callBackResult);

    void onDecodeFail();

    void onNeedMBarZoom(float scale);

    void onNeedCameraStrategy(MBarParameter parameter);
}
