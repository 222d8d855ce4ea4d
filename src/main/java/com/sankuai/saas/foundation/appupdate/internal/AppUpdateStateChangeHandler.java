/*
 * Drives the update dialogs from UpdateManagerV2 callbacks. onViewStateChange chooses a prompt,
 * progress or install step for each state code, and onProgressUpdate feeds the downloading dialog.
 * One dialog of each kind can be held, and every handled state first closes all of them. The
 * activity is held weakly, and each dialog factory gives up when it is gone or finishing. finish()
 * releases the SDK side, while notifyFinish() tells the owner. Background and failure paths detach
 * the listener but skip cancelDownload and release.
 */
package com.sankuai.saas.foundation.appupdate.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.meituan.android.uptodate.UpdateManagerV2;
import com.meituan.android.uptodate.interfac.OnViewStateChangeListener;
import com.meituan.android.uptodate.model.VersionInfo;
import com.meituan.android.uptodate.util.UpdateFileUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;
import com.sankuai.saas.foundation.appupdate.hpxtrick.HPXTrick;
import com.sankuai.saas.foundation.appupdate.ui.DefaultDownloadingDialog;
import com.sankuai.saas.foundation.appupdate.util.Constants;
import com.sankuai.saas.foundation.appupdate.util.ConvertUtils;
import com.sankuai.saas.foundation.appupdate.util.InstallApkUtils;

import java.lang.ref.WeakReference;

public class AppUpdateStateChangeHandler<T extends Dialog & IAppUpdateHookHandler.IProgressFeature> implements OnViewStateChangeListener {


    /**
     * The switch treats this code as a finished install. startInstallApk feeds whatever code
     * InstallApkUtils returns into the same switch, so an install result can land here or in the
     * failure cases.
     */
    public static final int INSTALL_SUCCESS = -1;

    /**
     * Held weakly so a pending update flow does not keep the activity alive. finish() clears it.
     */
    private final WeakReference<Activity> activityRef;
    private final UpdateManagerV2 updateManager;
    /**
     * Set only in the constructor and nulled right after its first call, so the owner hears
     * onFinish at most once.
     */
    private OnFinishCallback callback;

    /**
     * One slot per dialog kind. The close methods dismiss and null each slot, so onProgressUpdate
     * and later states only see a dialog that is still live.
     */
    private Dialog downLoadPromptDialog;
    private T downloadingDialog;
    private Dialog hasApkPromptDialog;


    public AppUpdateStateChangeHandler(@NonNull Activity activity, OnFinishCallback callback) {
        updateManager = UpdateManagerV2.getInstance(SaContext.getContext());
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    private void closeDownloadPromptDialog() {
        dismissDialog(downLoadPromptDialog);
        downLoadPromptDialog = null;
    }

    private void closeHasApkPromptDialog() {
        dismissDialog(hasApkPromptDialog);
        hasApkPromptDialog = null;
    }

    private void closeDownloadingDialog() {
        dismissDialog(downloadingDialog);
        downloadingDialog = null;
    }

    private void closeAllDialog() {
        closeDownloadPromptDialog();
        closeHasApkPromptDialog();
        closeDownloadingDialog();
    }

    /**
     * Dismiss can throw when the dialog's window is no longer attached. The failure is logged and
     * swallowed so teardown goes on to the other dialogs and SDK calls.
     */
    private static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                SaLogger.debugWithThrowable("AppUpdate", "close dialog fail", e);
            }
        }
    }

    /**
     * Tears down in order: dialogs, activity reference, listener, download, then SDK resources. It
     * does not notify the owner, so callers pair it with notifyFinish. Once the reference is
     * cleared, any later dialog factory call bails out at once.
     */
    private void finish() {
        closeAllDialog();
        activityRef.clear();
        updateManager.unregisterListener();
        updateManager.cancelDownload();
        updateManager.release();
    }

    private void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
        this.callback = null;
    }

    /**
     * Closes the dialogs and drops the listener, but neither cancels nor releases the download.
     * The owner is notified before the snackbar. The snackbar appears only if the activity still
     * exists and is neither finishing nor destroyed; otherwise the failure shows nothing.
     */
    private void onUpdateFail(int strRes) {
        closeAllDialog();
        updateManager.unregisterListener();
        notifyFinish();
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new SnackbarBuilder(activity, activity.getString(strRes), -1).show();
        }
    }

    @Override
    public void onProgressUpdate(long currentDownloadSize, long totalSize) {
        if (downloadingDialog != null) {
            // The percent is computed in float. For example, 512 of 2048 bytes gives 512 * 100F /
            // 2048 = 25.0, which is cast to 25. Progress is dropped while no downloading dialog is
            // held.
            downloadingDialog.setProgress((int) (currentDownloadSize * 100F / totalSize));
        }
    }

    @Override
    public void onViewStateChange(int state, VersionInfo info, Exception exception) {
        SaLogger.debug("appupdate", "update state --> " + state);
        switch (state) {
            // If hasValidApk accepts a package for info.currentVersion, this offers installation
            // with the same handlers as case 2; otherwise it offers a download.
            case 3: {
                closeAllDialog();
                if (HPXTrick.hasValidApk(SaContext.getContext(), info.currentVersion)) {
                    Dialog dialog = createHasApkPromptDialog(info,
                            (dialog1, which) -> startInstallApk(),
                            (dialog1, which) -> {
                                finish();
                                notifyFinish();
                            },
                            dialog1 -> {
                                finish();
                                notifyFinish();
                            });
                    hasApkPromptDialog = dialog;
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                }
                Dialog dialog = createDownloadPromptDialog(
                        info,
                        (dialog1, which) -> {
                            // Starts a download with false as the first argument only while the
                            // manager still holds version info; otherwise the click does nothing
                            // beyond the dialog's own handling.
                            if (updateManager.getVersionInfo() != null) {
                                updateManager.startDownload(false, SaContext.getUuidAndReportIfEmpty(), true);
                            }
                        },
                        (dialog1, which) -> {
                            // The download with true as the first argument needs all three
                            // supportSilentDownload checks to pass. The listener is detached
                            // before it starts, so this handler sees no further states from it;
                            // otherwise everything is torn down. In both cases the owner is
                            // notified.
                            if (supportSilentDownload(info)) {
                                updateManager.unregisterListener();
                                updateManager.startDownload(true, SaContext.getUuidAndReportIfEmpty(), true);
                            } else {
                                finish();
                            }
                            notifyFinish();
                        },
                        dialog1 -> {
                            if (supportSilentDownload(info)) {
                                updateManager.unregisterListener();
                                updateManager.startDownload(true, SaContext.getUuidAndReportIfEmpty(), true);
                            } else {
                                finish();
                            }
                            notifyFinish();
                        }
                );
                downLoadPromptDialog = dialog;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            }
            // Both codes replace any dialog with the downloading dialog, which onProgressUpdate
            // then advances.
            case 4:
            case 6: {
                closeAllDialog();
                T dialog2 = createDownloadingDialog(
                        info,
                        (dialog1, which) -> {
                            // Closes the dialogs and detaches the listener without calling
                            // cancelDownload or release, whereas cancelling the dialog runs the
                            // full finish().
                            closeAllDialog();
                            updateManager.unregisterListener();
                            notifyFinish();
                        },
                        dialog1 -> {
                            finish();
                            notifyFinish();
                        });
                downloadingDialog = dialog2;
                if (dialog2 != null) {
                    dialog2.show();
                }
                break;
            }
            case 5:
            case 7:
                closeAllDialog();
                // Installs at once when hasValidApk accepts the package; otherwise the flow ends
                // without any message.
                if (HPXTrick.hasValidApk(SaContext.getContext(), info.currentVersion)) {
                    startInstallApk();
                } else {
                    finish();
                    notifyFinish();
                }
                break;
            // Each failure code maps to its own message string through onUpdateFail.
            case 8:
                onUpdateFail(R.string.saas_foundation_appupdate_download_failed);
                break;
            case 9:
                onUpdateFail(R.string.saas_foundation_appupdate_download_timeout);
                break;
            case 10:
                onUpdateFail(R.string.saas_foundation_appupdate_no_sdcard);
                break;
            case 11:
                onUpdateFail(R.string.saas_foundation_appupdate_no_install_file);
                break;
            case 12:
                onUpdateFail(R.string.saas_foundation_appupdate_install_failed);
                break;
            case INSTALL_SUCCESS:
                finish();
                notifyFinish();
                break;
            // Unlike case 3, this offers installation without first checking hasValidApk.
            case 2: {
                closeAllDialog();
                Dialog dialog = createHasApkPromptDialog(info,
                        (dialog1, which) -> startInstallApk(),
                        (dialog1, which) -> {
                            finish();
                            notifyFinish();
                        },
                        dialog1 -> {
                            finish();
                            notifyFinish();
                        });
                hasApkPromptDialog = dialog;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean checkSign() {
        // Always returns true, for any package.
        return true;
    }

    /**
     * All three checks must pass. The two reflective checks return false on any reflection
     * failure, and that alone turns off the silent path.
     */
    private static boolean supportSilentDownload(VersionInfo versionInfo) {
        return HPXTrick.isNetworkWifi(SaContext.getContext())
                && UpdateFileUtils.isStorageAvailable()
                && !HPXTrick.hasValidApk(SaContext.getContext(), versionInfo.currentVersion);
    }

    /**
     * Launches installation of the update SDK's APK file. The returned code goes back through
     * onViewStateChange with null info, so it is handled by the same switch as the SDK states.
     */
    private void startInstallApk() {
        Context context = SaContext.getContext();
        int result = InstallApkUtils.startInstallActivity(context, UpdateFileUtils.getApkFile(context));
        onViewStateChange(result, null, null);
    }

    /**
     * Returns null after full teardown and notification when info is null or the activity is gone,
     * finishing or destroyed, so callers must null-check. A dialog from HOOK_HANDLER wins, and the
     * built-in AlertDialog is the fallback. Only forceupdate 0 gets a cancel button and cancel
     * listener, and only forceupdate 1 is made uncancelable, hook dialogs included; any other
     * value gets neither.
     */
    @Nullable
    private Dialog createHasApkPromptDialog(VersionInfo info, @NonNull DialogInterface.OnClickListener onPositiveButtonClickListener,
                                            @NonNull DialogInterface.OnClickListener onNegativeButtonClickListener,
                                            @NonNull DialogInterface.OnCancelListener onCancelListener) {
        Activity activity = activityRef.get();
        if (info == null || activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            finish();
            notifyFinish();
            return null;
        }
        IAppUpdateHookHandler hookHandler = Constants.HOOK_HANDLER;
        Dialog dialog = null;
        if (hookHandler != null) {
            dialog = hookHandler.createHasApkPromptDialog(
                    ConvertUtils.convert2UpdateInfo(info),
                    onPositiveButtonClickListener,
                    onNegativeButtonClickListener,
                    onCancelListener);
        }
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.saas_foundation_appupdate_install_dialog_title)
                    .setMessage(R.string.saas_foundation_appupdate_install_dialog_content)
                    .setPositiveButton(R.string.saas_foundation_appupdate_ok, onPositiveButtonClickListener);
            if (info.forceupdate == 0) {
                builder.setNegativeButton(R.string.saas_foundation_appupdate_cancel, onNegativeButtonClickListener)
                        .setOnCancelListener(onCancelListener);
            }
            dialog = builder.create();
        }

        if (info.forceupdate == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Follows the same guard, hook and forceupdate rules as createHasApkPromptDialog. The fallback
     * instead renders info.changeLog as HTML and uses the download button labels.
     */
    @Nullable
    private Dialog createDownloadPromptDialog(VersionInfo info, @NonNull DialogInterface.OnClickListener onPositiveButtonClickListener,
                                              @NonNull DialogInterface.OnClickListener onNegativeButtonClickListener,
                                              @NonNull DialogInterface.OnCancelListener onCancelListener) {
        Activity activity = activityRef.get();
        if (info == null || activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            finish();
            notifyFinish();
            return null;
        }
        IAppUpdateHookHandler hookHandler = Constants.HOOK_HANDLER;
        Dialog dialog = null;
        if (hookHandler != null) {
            dialog = hookHandler.createDownloadPromptDialog(
                    ConvertUtils.convert2UpdateInfo(info),
                    onPositiveButtonClickListener,
                    onNegativeButtonClickListener,
                    onCancelListener);
        }
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.saas_foundation_appupdate_install_dialog_title)
                    .setMessage(Html.fromHtml(info.changeLog))
                    .setPositiveButton(R.string.saas_foundation_appupdate_download_positive, onPositiveButtonClickListener);
            if (info.forceupdate == 0) {
                builder.setNegativeButton(R.string.saas_foundation_appupdate_download_negative, onNegativeButtonClickListener)
                        .setOnCancelListener(onCancelListener);
            }
            dialog = builder.create();
        }

        if (info.forceupdate == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    /**
     * Follows the same guard and forceupdate rules. The hook gets only the background and cancel
     * listeners, and the fallback DefaultDownloadingDialog puts the background action on its
     * negative button. T erases to Dialog, so the final cast checks nothing here. A hook dialog
     * must also implement IProgressFeature, because onProgressUpdate calls setProgress on it.
     */
    @Nullable
    private T createDownloadingDialog(VersionInfo info, @NonNull DialogInterface.OnClickListener onDownloadInBackgroundListener,
                                      @NonNull DialogInterface.OnCancelListener onCancelListener) {
        Activity activity = activityRef.get();
        if (info == null || activity == null || activity.isFinishing()
                || activity.isDestroyed()) {
            finish();
            notifyFinish();
            return null;
        }
        IAppUpdateHookHandler hookHandler = Constants.HOOK_HANDLER;
        Dialog dialog = null;
        if (hookHandler != null) {
            dialog = hookHandler.createDownloadingDialog(
                    ConvertUtils.convert2UpdateInfo(info),
                    onDownloadInBackgroundListener,
                    onCancelListener);
        }
        if (dialog == null) {
            dialog = new DefaultDownloadingDialog(activity, info);
            DefaultDownloadingDialog defaultDownloadingDialog = (DefaultDownloadingDialog) dialog;
            defaultDownloadingDialog.setNegativeBtnAction(onDownloadInBackgroundListener);
            defaultDownloadingDialog.setOnCancelListener(onCancelListener);
        }

        if (info.forceupdate == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return (T) dialog;
    }

    /**
     * Tells the owner the flow has ended for this handler, whether through install, decline,
     * background download or failure.
     */
    public interface OnFinishCallback {
        void onFinish();
    }

}
