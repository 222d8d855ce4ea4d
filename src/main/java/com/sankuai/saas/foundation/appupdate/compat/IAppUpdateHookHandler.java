package com.sankuai.saas.foundation.appupdate.compat;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;

import java.util.Map;

/**
 * These are customisation points for the update flow, taken from one configured handler.
 * generateCheckUpdateExtra is read at every check and may return null. acceptAppUpdate runs after
 * a check returns an update; returning false drops it, so hasUpdate stays false and the caller
 * gets the default no-update result. Each dialog factory may return null, meaning no dialog is
 * needed.
 */
public interface IAppUpdateHookHandler {

    /**
     * 生成版本升级时候的自定义参数，可选
     * {@link IAppUpdateHookHandler#createDownloadPromptDialog(UpdateInfo, DialogInterface.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener)}
     * @return 自定义参数
     */
    @Nullable
    Map<String, String> generateCheckUpdateExtra();

    /**
     * 是否接受升级，该方法在 check 升级接口返回之后使用，如果不接受升级后续升级流程不会继续
     * @param updateInfo 升级信息
     * @return ture : 接受，false : 不接受
     */
    boolean acceptAppUpdate(@NonNull UpdateInfo updateInfo);

    /**
     * 创建版本下载前的弹窗，可选
     * UpdateInfo 应该也能返回弹窗的多种信息
     * {@link IAppUpdateHookHandler#generateCheckUpdateExtra()}
     * {@link IAppUpdateHookHandler#createDownloadingDialog(UpdateInfo, DialogInterface.OnClickListener, DialogInterface.OnCancelListener)}
     * {@link IAppUpdateHookHandler#createHasApkPromptDialog(UpdateInfo, DialogInterface.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener)}
     * @param updateInfo 获取弹窗信息
     * @param downloadAction 下载所有的回调
     * @param dismissAction 取消下载的回调
     * @param onDismiss 点击返回键和非 ok/cancel 点击相应的回调
     * @return 返回需要展示的弹窗，返回 null 代表不需要弹窗
     */
    @Nullable
    Dialog createDownloadPromptDialog(@NonNull UpdateInfo updateInfo,
                                      @NonNull DialogInterface.OnClickListener downloadAction,
                                      @NonNull DialogInterface.OnClickListener dismissAction,
                                      @NonNull DialogInterface.OnCancelListener onDismiss);

    /**
     * 创建版本下载时的弹窗，可选
     * UpdateInfo 应该也能返回弹窗的多种信息
     *
     * @param updateInfo 升级信息
     * @param background 后台下载的回调
     * @param onDismiss 点击返回键和非 background 点击相应的回调
     * @return 如果需要装载下载进度，对返回的对象调用 {@link IProgressFeature#setProgress(int)} 即可
     * @see IProgressFeature
     */
    @Nullable
    <T extends Dialog & IProgressFeature> T createDownloadingDialog(@NonNull UpdateInfo updateInfo,
                                                                    @NonNull DialogInterface.OnClickListener background,
                                                                    @NonNull DialogInterface.OnCancelListener onDismiss);

    /**
     * 创建下载文件已经存在的弹窗
     * {@link IAppUpdateHookHandler#generateCheckUpdateExtra()}
     * @param updateInfo 获取弹窗需要的信息
     * @param install 安装的回调
     * @param reDownload 重新下载的回调
     * @param onDismiss 点击其他位置的回调
     * @return 返回需要展示的弹窗，返回 null 代表不需要弹窗
     */
    @Nullable
    Dialog createHasApkPromptDialog(@NonNull UpdateInfo updateInfo,
                                    @NonNull DialogInterface.OnClickListener install,
                                    @NonNull DialogInterface.OnClickListener reDownload,
                                    @NonNull DialogInterface.OnCancelListener onDismiss);

    /**
     * 带进度的弹窗接口
     */
    interface IProgressFeature {
        /**
         * 设置进度，弹窗需实现这个方法
         * @param progress int 类型的进度
         */
        void setProgress(int progress);
    }
}
