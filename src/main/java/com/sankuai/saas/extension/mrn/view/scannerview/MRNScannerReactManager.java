/*
 * Registers the React Native component MRNScannerView. It creates the native container and maps
 * JavaScript command names to Command ids, which receiveCommand passes on to the container. It
 * also exports the onResult and onPreviewFailed bubbling events and forwards four props to the
 * container.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MRNScannerReactManager extends ReactViewManager {
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the names JavaScript uses for commands, and values are the ids receiveCommand
        // switches on, so both sides must change together.
        MapBuilder.Builder<String, Integer> builder = MapBuilder.builder();
        builder.put("startPreview", Command.START_PREVIEW);
        builder.put("stopPreview", Command.STOP_PREVIEW);
        builder.put("startDecode", Command.START_DECODE);
        builder.put("stopDecode", Command.STOP_DECODE);
        builder.put("toggleFlashLight", Command.TOGGLE_FLASH_LIGHT);
        return builder.build();
    }

    /**
     * @return 事件透传给 mrn js bundle 层
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Each entry maps a native event name to the bubbled handler prop of the same name, so the
        // JavaScript component receives onResult and onPreviewFailed as props.
        MapBuilder.Builder builder = MapBuilder.builder();
        // 绑定事件类型
        builder.put(
                // 扫码结果事件
                "onResult",
                MapBuilder.of(
                        "phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onResult"
                        )
                )
        ).put(
                // 摄像头开启失败事件
                "onPreviewFailed",
                MapBuilder.of(
                        "phasedRegistrationNames", MapBuilder.of(
                                "bubbled", "onPreviewFailed"
                        )
                        ));
        return builder.build();
    }

    @Override
    public void addView(ReactViewGroup parent, View child, int index) {
        // Adds one to every index React passes, so nothing React adds goes to position 0 of the
        // native group; for example, React's first child is placed at position 1.
        super.addView(parent, child, index + 1);
    }

    @Nonnull
    @Override
    public ReactViewGroup createViewInstance(@Nonnull ThemedReactContext context) {
        return new MRNScannerView(context);
    }

    // push 方式透传 command 命令给 mrn view 组件
    @Override
    public void receiveCommand(@Nonnull ReactViewGroup root, int commandId, @Nullable ReadableArray args) {
        // The cast holds because createViewInstance makes an MRNScannerView for every view this
        // manager owns.
        MRNScannerView scannerContainer = (MRNScannerView) root;
        switch (commandId) {

            case Command.START_PREVIEW:
                // Starting the preview first goes through the camera permission request, called
                // with false.
                scannerContainer.requestCameraPermission(false);
                break;

            case Command.STOP_PREVIEW:
                scannerContainer.stopPreview();
                break;

            case Command.START_DECODE:
                scannerContainer.startScanning();
                break;

            case Command.STOP_DECODE:
                scannerContainer.stopDecode();
                break;

            case Command.TOGGLE_FLASH_LIGHT:
                // Reads the on/off flag from the first argument; when args is null, the command
                // does nothing.
                if (args != null) {
                    boolean isOn = args.getBoolean(0);
                    scannerContainer.setFlashLight(isOn);
                }
                break;

            // Unknown command ids are ignored.
            default:
                break;
        }
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript must use this exact name to find the native component.
        return "MRNScannerView";
    }

    @ReactProp(name = "autoPreview")
    public void setAutoPreview(@Nonnull MRNScannerView container, boolean autoPreview) {
        container.setAutoPreview(autoPreview);
    }

    @ReactProp(name = "codeType")
    public void setCodeType(MRNScannerView container, int codeType) {
        // The prop is passed on as a raw integer, with values from CodeType; for example, 1 means
        // QR only.
        container.setRawCodeType(codeType);
    }

    @ReactProp(name = "enableAutoZoomer")
    public void setEnableAutoZoomer(MRNScannerView container, boolean enableAutoZoomer) {
        container.setAutoZoom(enableAutoZoomer);
    }

    @ReactProp(name = "enableManualFocus")
    public void setEnableManualFocus(@Nonnull MRNScannerView container, boolean enableManualFocus) {
        container.setEnableManualFocus(enableManualFocus);
    }
}
