/*
 * Exposes audio operations to React Native JavaScript under the name "play" and hands each call to
 * the platform AudioService. The file-management methods copy the service's string lists into a JS
 * array and resolve it, or resolve an empty array when there is nothing to report. The play
 * methods parse the JS map into a PlayBean inside an Observable and pick a sound source through
 * the private helpers. They then settle the promise from the integer code the service emits, using
 * parseErrorMsg for the rejection text.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.mrn.bridge.bean.PlayBean;
import com.sankuai.saas.foundation.mrn.util.RNDataConvertUtils;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

import rx.Observable;
import rx.functions.Actions;

@ReactModule(name = PlayMRNModule.MODULE_NAME)
public class PlayMRNModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript reaches the module by this name, and getName returns it, so changing it breaks
     * every JS caller.
     */
    static final  String MODULE_NAME = "play";
    /**
     * 删除本地的音频文件
     *
     * @param params  需要删除的文件名，可不传
     * @param promise 回调的文件名
     */
    @ReactMethod
    public void deleteLocalAudioFile(ReadableMap params, Promise promise) {
        // The file-name list is optional. A missing or empty "fileNames" skips the service call
        // and resolves an empty array.
        SafeReadableMap convertor = new SafeReadableMap(params);
        List<String> fileNames = RNDataConvertUtils.convertArrayToList(convertor.getArray("fileNames"));
        WritableArray array = Arguments.createArray();
        if (!CollectionUtils.isEmpty(fileNames)) {
            // The resolved array holds the names this call returns, not the names that were
            // requested.
            List<String> deletedFile = BundlePlatform.getService(AudioService.class).deleteLocalAudioFiles(fileNames);
            if (!CollectionUtils.isEmpty(deletedFile)) {
                for (String it1 : deletedFile) {
                    array.pushString(it1);
                }
            }
        }

        promise.resolve(array);
    }

    @ReactMethod
    public void fetchLocalAudioFile(Promise promise) {
        WritableArray array = Arguments.createArray();
        List<String> files = BundlePlatform.getService(AudioService.class).getLocalAudioFileList();
        // A null or empty list from the service resolves an empty array rather than null.
        if (!CollectionUtils.isEmpty(files)) {
            for (String it : files) {
                array.pushString(it);
            }
        }

        promise.resolve(array);
    }

    /**
     * 新任务到达
     */
    @ReactMethod
    public void newTaskArrived() {
        // Plays the fixed "mission_alert" file, choosing the source the same way playAudio does.
        // Both subscriber callbacks are empty, so a failure is dropped instead of surfacing as an
        // RxJava unhandled-error exception.
        Observable.fromCallable(() -> PlayBean.create("mission_alert"))
                .flatMap(PlayMRNModule::playAudio)
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 播放音乐
     *
     * @param parameter 参数包括：文件路径(文件名，文件网络地址)
     * @param promise   播放结果
     */
    @ReactMethod
    public void playAudio(ReadableMap parameter, Promise promise) {
        // PlayBean.parse runs inside fromCallable, so a parse exception becomes onError and
        // reaches the rejection below instead of escaping the bridge call.
        Observable.fromCallable(() -> PlayBean.parse(parameter))
                .flatMap(PlayMRNModule::playAudio)
                .doOnNext(it -> {
                    if (promise != null) {
                        // The service signals success with 1. Any other code rejects with that
                        // code as a string; for example, 2 rejects with code "2" and the
                        // missing-audio message.
                        if (it == 1) {
                            promise.resolve(null);
                        } else {
                            promise.reject(it + "", parseErrorMsg(it));
                        }
                    }
                })
                .doOnError(it -> {
                    // Errors reject with code "-1", including the IllegalArgumentException raised
                    // when the bean has no usable source.
                    if (promise != null) {
                        promise.reject("-1", it.getLocalizedMessage(), it);
                    }
                }).subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void playInstantAudio(ReadableMap parameter, Promise promise) {
        // Follows the same flow as playAudio, but only a resource file name is accepted, so a bean
        // that carries only a URL is rejected.
        Observable.fromCallable(() -> PlayBean.parse(parameter))
                .flatMap(PlayMRNModule::playInstantAudio)
                .doOnNext(it -> {
                    if (promise != null) {
                        if (it == 1) {
                            promise.resolve(null);
                        } else {
                            promise.reject(it + "", parseErrorMsg(it));
                        }
                    }
                })
                .doOnError(it -> {
                    if (promise != null) {
                        promise.reject("-1", it.getLocalizedMessage(), it);
                    }
                }).subscribe(Actions.empty(), Actions.empty());
    }

    @ReactMethod
    public void updateLocalAudioFile(Promise promise) {
        // Resolves as soon as the service call returns and reports no result of the update.
        BundlePlatform.getService(AudioService.class).updateLocalAudioFile();
        promise.resolve(null);
    }

    private static Observable<Integer> playAudio(PlayBean bean) {
        // A non-empty fileName takes precedence over fileUrl. The name is looked up as a "raw"
        // resource; otherwise the URL is played from the network.
        if (!TextUtils.isEmpty(bean.fileName)) {
            return BundlePlatform.getService(AudioService.class).playRes(bean.fileName, "raw", bean.extInfo);
        } else if (!TextUtils.isEmpty(bean.fileUrl)) {
            return BundlePlatform.getService(AudioService.class).playNet(bean.fileUrl, bean.extInfo);
        } else {
            return Observable.error(new IllegalArgumentException("the parameter is illegal"));
        }
    }

    private static Observable<Integer> playInstantAudio(PlayBean bean) {
        if (!TextUtils.isEmpty(bean.fileName)) {
            // Passes an extra true argument to playRes that playAudio does not pass.
            return BundlePlatform.getService(AudioService.class).playRes(bean.fileName, "raw", bean.extInfo, true);
        } else {
            return Observable.error(new IllegalArgumentException("the parameter is illegal"));
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Maps service codes to Chinese user-facing text: 4 means illegal playback parameters, 3 an
     * invalid play count, and 2 a missing audio file with advice to upgrade. Any other code gets
     * an empty message.
     */
    private static String parseErrorMsg(int error) {
        String errorMsg;
        switch (error) {
            case 4:
                errorMsg = "音频播放参数非法";
                break;
            case 3:
                errorMsg = "音频次数无效";
                break;
            case 2:
                errorMsg = "音频不存在，请升级至最新版本";
                break;
            default:
                errorMsg = "";
                break;
        }

        return errorMsg;
    }

    public PlayMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
