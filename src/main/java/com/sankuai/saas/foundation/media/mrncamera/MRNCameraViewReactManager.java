/*
 * Registers MRNCameraView with React Native under the name MRNCameraView and turns JS props and
 * commands into calls on the view. The cameraConfig prop is read key by key, with a default for
 * each missing key. Command ids 0 to 4 are sent to the preview, capture, flash and lens methods.
 * Four bubbling event names are exported so the events the view emits reach the JS handlers of the
 * same names.
 */
package com.sankuai.saas.foundation.media.mrncamera;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

import java.util.Map;

import javax.annotation.Nonnull;

public class MRNCameraViewReactManager extends ReactViewManager {

    private static final String REACT_CLASS = "MRNCameraView";
    private static final String TAG = "MRNCameraViewReactManager";


    /**
     * Keys read from the cameraConfig map in setCameraConfig.
     */
    interface CameraConfigKey {
        String autoPreview = "autoPreview";
        String autoShowPhotoToAlbum = "autoShowPhotoToAlbum";
        String needOriginImageData = "needOriginImageData";
        String outputAspectMode = "outputAspectMode";
    }

    public MRNCameraViewReactManager() {
        super();
    }

    /**
     * These ids must match the switch in receiveCommand; ids 3 and 4 each take one argument, an
     * int flash code and a boolean for the front camera.
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        /*
         * 对应MRNCameraView的commandId
         * startPreview    ->  startPreview     -> nArgs=0
         * stopPreview     -> stopPreview      -> nArgs=0
         * takePhoto       -> takePhoto        -> nArgs=0
         */
        return MapBuilder.<String, Integer>builder().put("startPreview", 0)
                .put("stopPreview", 1)
                .put("takePhoto", 2)
                .put("toggleFlashLight", 3)
                .put("toggleFrontCamera", 4).build();
    }

    /**
     * Each event is registered under the bubbled phase with the same name MRNCameraView passes to
     * receiveEvent.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        /*
         * 对应MRNCameraView的事件
         * onStartPreviewFailed
         * onStartPreviewSuccess
         * onTakePhotoFailed
         * onTakePhotoSuccess
         */
        return MapBuilder.builder().put("onStartPreviewFailed", MapBuilder.of("phasedRegistrationNames",
                MapBuilder.of("bubbled", "onStartPreviewFailed"))).put("onStartPreviewSuccess", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onStartPreviewSuccess"))).put("onTakePhotoSuccess", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTakePhotoSuccess"))).put("onTakePhotoFailed", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTakePhotoFailed"))).build();
    }

    @ReactProp(name = "cameraConfig")
    public void setCameraConfig(MRNCameraView view, ReadableMap readableMap) {
        Log.d(TAG, String.format("cameraConfig changed!"));
        // Defaults used for a null map or a missing key: no image data, not shown in the album,
        // 9:16 aspect, auto preview on; a config without autoShowPhotoToAlbum therefore turns
        // album visibility off, although the view's own initial value is true.
        boolean needOriginImageData = false;
        boolean autoShowPhotoToAlbum = false;
        int outputAspectMode = 0;
        boolean autoPreview = true;
        if (readableMap != null) {
            // Each key has its own try, so a missing key leaves its default without skipping the
            // others.
            try {
                needOriginImageData = readableMap.getBoolean(CameraConfigKey.needOriginImageData);
            } catch (NoSuchKeyException ignored) {
            }
            try {
                autoShowPhotoToAlbum = readableMap.getBoolean(CameraConfigKey.autoShowPhotoToAlbum);
            } catch (NoSuchKeyException ignored) {
            }
            try {
                outputAspectMode = readableMap.getInt(CameraConfigKey.outputAspectMode);
            } catch (NoSuchKeyException ignored) {
            }
            try {
                autoPreview = readableMap.getBoolean(CameraConfigKey.autoPreview);
            } catch (NoSuchKeyException ignored) {
            }
        }
        // All four setters run on every prop update, so leaving a key out resets it to its
        // default; the aspect setter applies to the camera right away.
        view.setPhotoStorageType(autoShowPhotoToAlbum);
        view.setNeedOriginImageData(needOriginImageData);
        view.toggleOutputAspectMode(outputAspectMode);
        view.setAutoPreview(autoPreview);
    }

    @NonNull
    @Override
    public ReactViewGroup createViewInstance(@Nonnull ThemedReactContext mContext) {
        // Each new view resets the shared fallback state in its constructor.
        MRNCameraView reactViewGroup = new MRNCameraView(mContext);
        Log.d(TAG, "createViewInstance " + reactViewGroup.hashCode());
        return reactViewGroup;
    }

    @Override
    public void onDropViewInstance(@NonNull ReactViewGroup view) {
        super.onDropViewInstance(view);
        Log.d(TAG, "onDropViewInstance " + view.hashCode());
    }

    @Override
    public void receiveCommand(ReactViewGroup root, int commandId, @Nullable ReadableArray args) {
        // The cast holds because createViewInstance builds only MRNCameraView instances.
        MRNCameraView reactViewGroup = (MRNCameraView) root;
        switch (commandId) {
            case 0:
                // args 为空
                reactViewGroup.startPreview();
                break;
            case 1:
                // args 为空
                reactViewGroup.stopPreview();
                break;
            case 2:
                // args 为空
                reactViewGroup.takePhoto();
                break;
            case 3:
                // Commands 3 and 4 are ignored when args is null; otherwise only the first element
                // is read.
                if (args != null) {
                    reactViewGroup.toggleFlashLight(args.getInt(0));
                }
                break;
            case 4:
                if (args != null) {
                    reactViewGroup.toggleFrontCamera(args.getBoolean(0));
                }
                break;
            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
