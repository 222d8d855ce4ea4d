/*
 * Holds activity request codes, the integer status codes a navigation component passes through, a
 * readable label for each status, a debug flag and a check on how many resets remain. The status
 * set is a source-retained IntDef, so it checks int arguments only at compile time and leaves
 * nothing at runtime. isResetCountValid reads the reset counter that
 * MtNaviDynDataHolder.handleFail increments and compares it with the preset threshold, so it turns
 * false once enough resets have happened.
 */
package com.meituan.sankuai.navisdk.shadow.constant;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.horn.PresetHornManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class MtNaviConst {

    /**
     * Request codes are kept distinct so a returned result can be matched to the request that
     * started it.
     */
    public static final int PICTURE_SELECT_CODE = 20000;
    public static final int LOCATION_SELECT_CODE = 20001;

    public static final int REQUEST_PERMISSION = 30000;


    /**
     * Lists every constant below; a status added to the interface must also be added here, or the
     * lint check will reject it.
     */
    @IntDef({ComponentStatus.UNKNOWN, ComponentStatus.FAILURE,ComponentStatus.UNZIP_FORBIDDEN,
            ComponentStatus.DOWNLOAD_FAILURE, ComponentStatus.DOWNLOADING, ComponentStatus.LOAD_SUCCESS,
            ComponentStatus.DOWNLOADED, ComponentStatus.LOADING,ComponentStatus.LOAD_FAILURE,
            ComponentStatus.SUCCESS_SDK_INITED,ComponentStatus.SDK_INITED_FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComponentStatus {
        // Failure states are negative and progress or success states positive; LOAD_SUCCESS and
        // LOAD_FAILURE share the magnitude 8, and SUCCESS_SDK_INITED and SDK_INITED_FAILURE share
        // 9.
        int UNKNOWN = -1;
        int FAILURE = -2;
        int UNZIP_FORBIDDEN = -3;
        int DOWNLOAD_FAILURE = -4;
        int DOWNLOADING = 3;
        int DOWNLOADED = 4;
        int LOADING = 7;
        int LOAD_SUCCESS = 8;
        int LOAD_FAILURE = -8;
        int SUCCESS_SDK_INITED = 9;
        int SDK_INITED_FAILURE= -9;
    }

    /**
     * False until setNaviSDKDebugEnv is called.
     */
    private static boolean isDebugEnv;

    public static String getStatusDescription(@ComponentStatus int statusCode) {
        switch (statusCode) {
            case ComponentStatus.UNKNOWN:
                return "Unknown";
            case ComponentStatus.FAILURE:
                return "Failure";
            case ComponentStatus.UNZIP_FORBIDDEN:
                return "Unzip_forbidden";
            case ComponentStatus.DOWNLOAD_FAILURE:
                return "DownloadFailure";
            case ComponentStatus.DOWNLOADING:
                return "Downloading";
            case ComponentStatus.DOWNLOADED:
                return "Downloaded";
            case ComponentStatus.LOADING:
                return "Loading";
            case ComponentStatus.LOAD_SUCCESS:
                return "Loaded";
            case ComponentStatus.LOAD_FAILURE:
                return "LoadFailure";
            case ComponentStatus.SUCCESS_SDK_INITED:
                return "Sdk_inited";
            case ComponentStatus.SDK_INITED_FAILURE:
                return "Sdk_initedFailure";
            // An int outside the set, such as 5, lands here; UNKNOWN (-1) still gets its own
            // "Unknown" label.
            default:
                return  "Unknown status";
        }
    }

    public static boolean isResetCountValid(){
        // Strict less-than: with resetThreshold 3, resetCount 0, 1 and 2 are valid and 3 is not.
        // The preset config is read again on each call.
        return MtNaviDynDataHolder.resetCount < PresetHornManager.getHornConfigPreset().resetThreshold;
    }

    public static boolean isNaviSDKDebugEnv() {
        return isDebugEnv;
    }

    public static void setNaviSDKDebugEnv(boolean isDebugEnv) {
        MtNaviConst.isDebugEnv = isDebugEnv;
    }

    /**
     * Receives each status change as one of the ComponentStatus codes.
     */
    public interface ComponentLoadStatusCallback {
        void onStatusChanged(@ComponentStatus int statusCode);
    }
}
