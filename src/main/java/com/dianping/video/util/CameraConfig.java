/*
 * Holds Camera2 state for one camera session and turns camera metadata integers into readable
 * labels. updateFuncList reads a camera's characteristics into static capability fields.
 * setCamera2Config copies the first capture result after construction or resetCamera into the
 * label map that getConfig returns, and setCameraIso keeps the latest sensor sensitivity. The
 * static current* and capability fields are shared by every instance, while the map, ISO and set*
 * flags belong to one instance. The get* label methods are pure lookups that map null and unlisted
 * values to a fallback string.
 */
package com.dianping.video.util;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import java.util.HashMap;

@Keep
public class CameraConfig {

    /**
     * Last noise reduction and edge modes read by setCamera2Config. Because they are static, the
     * most recent snapshot from any instance wins, and either one becomes null when the capture
     * result lacks the key.
     */
    public static Integer currentNoiseMode = 0;
    public static Integer currentEdgeMode = 0;

    /**
     * Stabilization modes from the same snapshot; the label methods accept null here and return
     * "NULL" for it.
     */
    public static Integer currentEISMode = 0;
    public static Integer currentOISMode = 0;

    public static int defaultNoiseMode = 3;
    public static int defaultEdgeMode = 1;
    //auto iso
    public static int autoFlashISO = 1000;
    public static int defaultEISMode = -1;
    public static int defaultOISMode = -1;
    /**
     * Set by updateFuncList, and true only when the camera lists the ON mode; false otherwise,
     * including when the camera reports no list at all.
     */
    public static boolean hasEISFunc = false;
    public static boolean hasOISFunc = false;
    /**
     * Mode arrays as returned by the last characteristics passed to updateFuncList; null when the
     * camera does not report the key.
     */
    public static int[] noiseFuncList;
    public static int[] edgeFuncList;
    public int cameraFacing;
    /**
     * Last non-null sensor sensitivity seen by setCameraIso; stays 0 until one arrives.
     */
    public int cameraIso = 0;

    /**
     * Per-session flags that resetCamera clears; no method in this class sets them to true.
     */
    public boolean setZoom = false;
    public boolean setFocusOn = false;
    public boolean setExposureCompensation = false;

    /**
     * Label snapshot keyed by setting name. When it is empty, setCamera2Config captures again.
     */
    private final HashMap<String, String> config = new HashMap<>();

    /**
     * A null input gives "UNKNOWN", and any value outside the five listed constants gives
     * "UNKNOWN-" plus the number, so an input of 42 yields "UNKNOWN-42".
     */
    public static String getLevel(Integer value) {
        if (value == null) {
            return "UNKNOWN";
        }
        switch (value) {
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                return "EXTERNAL";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                return "LEGACY";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                return "LEVEL_3";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                return "FULL";
            case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                return "LIMITED";
            default:
                return "UNKNOWN-" + value;
        }
    }

    /**
     * Call this with the active camera's characteristics before reading hasEISFunc or hasOISFunc.
     * Each call replaces both lists and recomputes both flags from scratch.
     */
    public static void updateFuncList(CameraCharacteristics characteristics) {
        noiseFuncList = characteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES);
        edgeFuncList = characteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);


        // Cleared first so that a flag from a previously inspected camera does not survive when
        // the new camera lacks the mode or reports no array.
        hasEISFunc = false;
        hasOISFunc = false;
        int[] eisArray = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        int[] oisArray = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);

        // Scans for the ON value and stops at the first match, so the order of entries does not
        // matter.
        if (eisArray != null) {
            for (int i : eisArray) {
                if (i == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                    hasEISFunc = true;
                    break;
                }
            }
        }

        if (oisArray != null) {

            for (int i : oisArray) {
                if (i == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    hasOISFunc = true;
                    break;
                }
            }
        }
    }

    /**
     * Null and unlisted values both give "NULL", so a caller cannot tell the two apart from the
     * returned string.
     */
    public static String getNoiseMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.NOISE_REDUCTION_MODE_OFF:
                return "不应用降噪功能";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_FAST:
                return "不降低帧率降噪";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_HIGH_QUALITY:
                return "高质量的降噪";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_MINIMAL:
                return "最小质量降噪";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_ZERO_SHUTTER_LAG:
                return "不同流不同降噪";
            default:
                return "NULL";
        }
    }

    /**
     * Label for an edge enhancement value, with the same "NULL" result for null and unlisted
     * inputs.
     */
    public static String getEdgeMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.NOISE_REDUCTION_MODE_OFF:
                return "不应用边缘增强";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_FAST:
                return "不降低帧率边缘增强";
            case CameraCharacteristics.NOISE_REDUCTION_MODE_HIGH_QUALITY:
                return "高质量边缘增强";
            case CameraCharacteristics.EDGE_MODE_ZERO_SHUTTER_LAG:
                return "不同分辨率增强";
            default:
                return "NULL";
        }
    }

    /**
     * Here and in getOISMode, an unlisted value returns lowercase "null" while a null input
     * returns uppercase "NULL", so the two cases produce different strings.
     */
    public static String getEISMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_OFF:
                return "视频电子稳定关闭";
            case CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON:
                return "视频电子稳定开启";
            default:
                return "null";
        }
    }

    public static String getOISMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON:
                return "视频光学稳定开启";
            case CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_OFF:
                return "视频光学稳定关闭";
            default:
                return "null";
        }
    }

    public static String getControlMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_MODE_OFF:
                return "控制模式关闭";
            case CameraCharacteristics.CONTROL_MODE_AUTO:
                return "自动控制模式";
            case CameraCharacteristics.CONTROL_MODE_USE_SCENE_MODE:
                return "场景控制模式";
            case CameraCharacteristics.CONTROL_MODE_OFF_KEEP_STATE:
                return "同关闭";
            default:
                return "NULL";
        }
    }

    /**
     * Covers the seven autofocus states listed; any other value gives "NULL".
     */
    public static String getAFState(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_AF_STATE_INACTIVE:
                return "初始态";
            case CameraCharacteristics.CONTROL_AF_STATE_PASSIVE_SCAN:
                return "连续自动对焦模式触发扫描";
            case CameraCharacteristics.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return "连续模式对焦成功";
            case CameraCharacteristics.CONTROL_AF_STATE_ACTIVE_SCAN:
                return "对焦触发扫描";
            case CameraCharacteristics.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return "对焦成功，并锁定";
            case CameraCharacteristics.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return "对焦失败，并锁定";
            case CameraCharacteristics.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return "连续模式对焦失败";
            default:
                return "NULL";
        }
    }

    /**
     * Both continuous autofocus modes share one label, so the map from setCamera2Config cannot
     * tell continuous-picture from continuous-video focus.
     */
    public static String getAFMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_AF_MODE_OFF:
                return "关闭自动对焦";
            case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
                return "触发一次自动对焦";
            case CameraCharacteristics.CONTROL_AF_MODE_MACRO:
                return "特写对焦模式";
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "连续自动对焦";
            case CameraCharacteristics.CONTROL_AF_MODE_EDOF:
                return "数字对焦模式";
            default:
                return "NULL";
        }
    }

    public static String getAwbMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_AWB_MODE_OFF:
                return "禁用自动白平衡功能";
            case CameraCharacteristics.CONTROL_AWB_MODE_AUTO:
                return "主动白平衡功能";
            case CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT:
                return "白炽灯场景下白平衡 CIE A";
            case CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT:
                return "荧光灯场景下白平衡 CIE F2";
            case CameraCharacteristics.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                return "温暖的荧光灯场景下白平衡 CIE F4";
            case CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT:
                return "日光场景下白平衡 CIE D65";
            case CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                return "多云日光场景下白平衡";
            case CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT:
                return "暮光场景下白平衡 CIE D65";
            case CameraCharacteristics.CONTROL_AWB_MODE_SHADE:
                return "阴影光场景下白平衡";
            default:
                return "NULL";
        }
    }

    public static String getAEMode(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_AE_MODE_OFF:
                return "关闭自动曝光";
            case CameraCharacteristics.CONTROL_AE_MODE_ON:
                return "无闪光自动曝光";
            case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH:
                return "自动闪光自动曝光";
            case CameraCharacteristics.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                return "闪光灯一直打开";
            case CameraCharacteristics.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                return "防红眼闪光灯自动曝光";
            case CameraCharacteristics.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
                return "外接闪光灯打开";
            default:
                return "NULL";
        }
    }

    public static String getAEState(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case CameraCharacteristics.CONTROL_AE_STATE_INACTIVE:
                return "未激活";
            case CameraCharacteristics.CONTROL_AE_STATE_SEARCHING:
                return "正在调整";
            case CameraCharacteristics.CONTROL_AE_STATE_CONVERGED:
                return "算法调整完成";
            case CameraCharacteristics.CONTROL_AE_STATE_LOCKED:
                return "参数被锁";
            case CameraCharacteristics.CONTROL_AE_STATE_FLASH_REQUIRED:
                return "算法完成，需要闪光灯";
            case CameraCharacteristics.CONTROL_AE_STATE_PRECAPTURE:
                return "预捕获状态";
            default:
                return "NULL";
        }
    }

    /**
     * Matches raw integers rather than named constants, and each label begins with its own digit,
     * so an input of 3 yields a string starting with "3".
     */
    public static String getFlashState(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case 0:
                return "0闪光不可用";
            case 1:
                return "1无法闪光";
            case 2:
                return "2闪光ok";
            case 3:
                return "3正在闪光";
            case 4:
                return "4其他";
            default:
                return "NULL";
        }
    }

    /**
     * Also keyed on raw integers 0 to 2; anything else, negatives included, gives "NULL".
     */
    public static String getAFTrigger(Integer value) {
        if (value == null) {
            return "NULL";
        }
        switch (value) {
            case 0:
                return "初始态";
            case 1:
                return "触发Auto Focus";
            case 2:
                return "取消触发";
            default:
                return "NULL";
        }
    }

    /**
     * Clearing the map lets setCamera2Config take a new snapshot from the next capture result. The
     * static current* fields and cameraIso keep their values.
     */
    public void resetCamera() {
        setFocusOn = false;
        setExposureCompensation = false;
        setZoom = false;
        config.clear();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setCamera2Config(CaptureResult captureResult) {
        // Runs only while the map is empty, so only the first non-null result after construction
        // or resetCamera is recorded; later results are ignored.
        if (config.isEmpty() && captureResult != null) {
            try {
                // The static modes are assigned before any label is stored. If one of these four
                // reads throws, the map stays empty and the next result tries again. A failure
                // after the first put leaves a partial, non-empty map, and that blocks further
                // snapshots until resetCamera.
                currentNoiseMode = captureResult.get(CaptureResult.NOISE_REDUCTION_MODE);
                currentEdgeMode = captureResult.get(CaptureResult.EDGE_MODE);
                currentEISMode = captureResult.get(CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE);
                currentOISMode = captureResult.get(CaptureResult.LENS_OPTICAL_STABILIZATION_MODE);
                config.put("AutoMode", getControlMode(captureResult.get(CaptureResult.CONTROL_MODE)));
                config.put("AEMode", getAEMode(captureResult.get(CaptureResult.CONTROL_AE_MODE)));
                config.put("AFMode", getAFMode(captureResult.get(CaptureResult.CONTROL_AF_MODE)));
                config.put("AWBMode", getAwbMode(captureResult.get(CaptureResult.CONTROL_AWB_MODE)));
                config.put("NoiseMode", getNoiseMode(currentNoiseMode));
                config.put("EdgeMode", getEdgeMode(currentEdgeMode));
                config.put("EISMode", getEISMode(currentEISMode));
                config.put("OISMode", getOISMode(currentOISMode));
                Log.debug("Camera2Config", getNoiseMode(currentNoiseMode) + " : " + getEdgeMode(currentEdgeMode) + " : " + getEISMode(currentEISMode) + " : " + getOISMode(currentOISMode));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so a caller's edits change this object's state, and
     * clearing it causes a new snapshot.
     */
    public HashMap<String, String> getConfig() {
        return config;
    }

    /**
     * Unlike setCamera2Config, this updates on every call; a missing key or an exception keeps the
     * previous value.
     */
    public void setCameraIso(CaptureResult captureResult) {
        if (captureResult != null) {
            try {
                Integer iso = captureResult.get(CaptureResult.SENSOR_SENSITIVITY);
                if (iso != null) {
                    cameraIso = iso;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
