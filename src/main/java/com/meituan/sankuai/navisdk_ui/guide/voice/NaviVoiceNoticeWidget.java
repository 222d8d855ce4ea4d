/*
 * Shows a short low-volume hint on arrival, unless an external or unknown output is present or
 * broadcasting is muted. onArrive scans the current audio outputs and stops at the first type
 * found in quietDeviceTypes, then compares the music stream volume with its maximum. The snackbar
 * it shows is kept so onDestroy can dismiss it. The class needs Android O, and the other callbacks
 * do nothing.
 */
package com.meituan.sankuai.navisdk_ui.guide.voice;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.SnackbarProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.customisation.IDefaultCustomAbleWidget;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

import java.util.Arrays;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.O)
public class NaviVoiceNoticeWidget extends BaseNaviAgent implements IDefaultCustomAbleWidget {

    /**
     * Output types that count as a quiet device; any one of them among the current outputs
     * suppresses the hint.
     */
    private final List<Integer> quietDeviceTypes = Arrays.asList(
            AudioDeviceInfo.TYPE_UNKNOWN,
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_LINE_ANALOG,
            AudioDeviceInfo.TYPE_LINE_DIGITAL,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_HDMI,
            AudioDeviceInfo.TYPE_HDMI_ARC,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_USB_ACCESSORY,
            AudioDeviceInfo.TYPE_DOCK,
            AudioDeviceInfo.TYPE_AUX_LINE,
            AudioDeviceInfo.TYPE_USB_HEADSET);

    /**
     * Last hint shown; it stays null until a hint appears, and onDestroy dismisses it when set.
     */
    private SnackbarProxy volumeSnackbar;

    public NaviVoiceNoticeWidget(AgentManager managerProxy, View agentView) {
        super(managerProxy, agentView);
    }

    @Override
    public boolean alwaysShow() {
        return false;
    }

    @Override
    public void onArrive() {
        super.onArrive();
        // Any exception from the audio queries or the snackbar is printed and the hint is skipped.
        try {
            AudioManager audioManager = (AudioManager) getContext3().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            //有拔插状态，且插入为静音设备，不提示
            AudioDeviceInfo[] deviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo deviceInfo : deviceInfos) {
                int type = deviceInfo.getType();
                if (ListUtils.listContains(quietDeviceTypes, type)) {
                    return;
                }
            }
            final int broadcastMode = Navigator.getInstance().getBroadcastMode();
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Volume as a percentage of the maximum, e.g. 6 of 15 gives 40 and shows the hint,
            // while 7 of 15 gives about 46.7 and does not.
            double percentage = currentVolume / (double) maxVolume * 100;
            // 播报模式 1 为静音
            if (percentage <= 40 && broadcastMode != 1) {
                //播报状态且音量低
                volumeSnackbar = ToastUtil.showSnackbar(getView(), "当前音量低，请调高", 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onClickWithUIState(int uiStateIndex) {

    }

    @Override
    public void onDestroy() {
        if (volumeSnackbar != null) {
            volumeSnackbar.dismiss();
        }
    }
}
