/*
 * Implements recognition by Base64-encoding a frame and wrapping it in an ImageScanRequest with
 * fixed project, group and scene fields plus a trace id, then sending it through NetworkApi.
 * Replies reach an Rx Observer on the Android main thread, which forwards them to the caller's
 * callback, held only weakly. start clears and release sets a released flag that stops new
 * requests from being sent, while stop and release both cancel the current subscription. Only the
 * latest subscription is kept, so each recognize call replaces the handle to any earlier request.
 */
package com.meituan.android.edfu.mbar.netservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.meituan.android.edfu.mbar.netservice.bean.BaseResult;
import com.meituan.android.edfu.mbar.netservice.bean.CodeResult;
import com.meituan.android.edfu.mbar.netservice.bean.ImageScanRequest;
import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.CollectionUtils;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.Subscription;

public class NetDetector implements IImageNetProcessor {

    private static String TAG = "NetDetector";
    private Subscription subscription;

    /**
     * Weak, so the detector does not keep a Context alive; it is read only to fetch the uuid for
     * the trace id.
     */
    private WeakReference<Context> contextRef;

    /**
     * Set by release and cleared by start; while true, recognize still builds the request but
     * returns before sending it.
     */
    private boolean released;

    public NetDetector(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void init() {

    }

    @Override
    public void start() {
        released = false;
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void release() {
        released = true;
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void recognize(int androidImageFormat, final int type, byte[] imageBytes, final IRecognitionCallback callback) {

        // If the caller's callback has been collected before the reply arrives, the result is
        // dropped without notice.
        final WeakReference<IRecognitionCallback> callbackRef = new WeakReference<>(callback);

        // Stays null if encoding throws, and the request then goes out with null image content.
        String base64 = null;
        try {
            base64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageScanRequest imageScanRequest = new ImageScanRequest();
        ImageScanRequest.Image image = new ImageScanRequest.Image();
        image.setContent(base64);
        imageScanRequest.setImage(image);
        imageScanRequest.setProjectId("10");
        imageScanRequest.setGroupId("edfucardscanner");
        imageScanRequest.setClientId("");
        // The image-format int is sent as a decimal string, e.g. 17 becomes "17".
        imageScanRequest.setChannel(androidImageFormat + "");
        ImageScanRequest.Extra extra = new ImageScanRequest.Extra();
        extra.setScene("arscan");
        // Extra is serialized with Gson and sent as a JSON string field, not as a nested object.
        imageScanRequest.setExtra(new GsonBuilder().create().toJson(extra));
        String uuid = GetUUID.getInstance().getSyncUUID(contextRef.get(), null);
        String curTimestamp = String.valueOf(System.currentTimeMillis());
        // The trace id is the uuid followed by the millisecond time, e.g. uuid "abc" at time 1234
        // gives "abc1234"; with no uuid, only the time is used.
        if (!TextUtils.isEmpty(uuid)) {
            imageScanRequest.setTraceId(uuid + curTimestamp);
        } else {
            imageScanRequest.setTraceId(curTimestamp);
        }
        // Checked after the request is built, so a release that happens before this point still
        // prevents the network call.
        if (released) {
            return;
        }
        subscription = NetworkApi.getInstance().scanImage(imageScanRequest)
                .subscribe(new Observer<BaseResult<CodeResult>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parsing errors are passed as the throwable's message,
                        // which can be null, along with the request's type.
                        IRecognitionCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(e.getMessage(), type);
                        }
                    }

                    @Override
                    public void onNext(BaseResult<CodeResult> msg) {
                        Log.d(getTag(), " 服务返回结果：" + msg.getCode() + " : " + msg.getMessage());
                        // Success needs code 0 and a non-empty codeValue on the first code result;
                        // any missing level, an empty list or an empty value goes to
                        // onServerFailure with the server's code and message, so a code-0 reply
                        // that holds no codes is still reported as a failure.
                        if (msg.getCode() == 0 && msg.getResult() != null && msg.getResult().getCodeReaderCards() != null
                                && msg.getResult().getCodeReaderCards().getResult() != null
                                && !CollectionUtils.isEmpty(msg.getResult().getCodeReaderCards().getResult().getCodeResults())
                                && msg.getResult().getCodeReaderCards().getResult().getCodeResults().get(0).getCodeValue() != null
                                && !msg.getResult().getCodeReaderCards().getResult().getCodeResults().get(0).getCodeValue().equals("")) {
                            IRecognitionCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onSuccess(msg);
                            }
                        } else {
                            IRecognitionCallback callback = callbackRef.get();
                            if (callback != null) {
                                callback.onServerFailure(msg.getCode(), msg.getMessage(), type);
                            }
                        }
                    }
                });
    }

    static String getTag() {
        return TAG;
    }
}
