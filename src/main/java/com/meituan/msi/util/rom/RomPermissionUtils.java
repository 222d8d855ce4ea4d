/*
 * Checks and requests the permission to draw overlay windows, choosing a path by Android version
 * and device ROM. On Android 6.0 (API 23) and above, the check calls Settings.canDrawOverlays
 * through reflection. The request there shows a confirmation dialog and then opens the system
 * overlay settings page, except on Meizu at exactly API 23, where the Meizu page is used instead.
 * Below API 23 the ROM is detected in a fixed order and the request goes to that vendor's settings
 * helper. Requests are throttled by PipRequestIntervalLimit and share one confirmation dialog held
 * on the singleton; release dismisses that dialog and drops the singleton.
 */
package com.meituan.msi.util.rom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.meituan.msi.pip.PipRequestIntervalLimit;
import com.meituan.msi.provider.SharedPreferencesProvider;
import com.meituan.msi.runtime.R;

import java.lang.reflect.Method;

/**
 * 悬浮窗权限的检查与申请
 */

public class RomPermissionUtils {
    /**
     * Request code passed to startActivityForResult, so an Activity's onActivityResult can
     * recognize the return from the overlay settings page.
     */
    public static final int REQUEST_CODE_OVERLAY = 7891;
    /**
     * Lazily created singleton; release sets it back to null.
     */
    private static RomPermissionUtils INSTANCE;
    /**
     * The most recently created confirmation dialog. Showing a new one dismisses it first, and
     * release dismisses it too.
     */
    private AlertDialog dialog;

    private boolean isHuaweiRom() {
        return RomUtil.isHuawei();
    }

    /**
     * 是否是魅族手机
     */
    private boolean isMeizuRom() {
        return RomUtil.isMeizu();
    }

    /**
     * 是否是小米手机
     */
    private boolean isMiuiRom() {
        return RomUtil.isMiui();
    }

    /**
     * 是否是Oppo手机
     */
    private boolean isOppoRom() {
        // Case-sensitive substring check on Build.MANUFACTURER, as are the Vivo, Qiku and Smartisa
        // checks, so only these exact letter cases select a ROM.
        return Build.MANUFACTURER.contains("oppo");
    }

    /**
     * 是否是Vivo手机
     */
    private boolean isVivoRom() {
        return Build.MANUFACTURER.contains("vivo");
    }

    /**
     * 是否是奇酷手机
     */
    private boolean isQikuRom() {
        return Build.MANUFACTURER.contains("QiKU");
    }

    /**
     * 是否是锤子手机
     */
    private boolean isSmartisaRom() {
        return Build.MANUFACTURER.contains("smartisa");
    }

    /**
     * 按机型申请悬浮窗权限，受请求间隔限制
     */
    public void checkAndRequestPermission(SharedPreferencesProvider provider, Context context, final String bizType, String keyForInterval) {
        // If the interval limit for keyForInterval refuses the request, nothing is shown at all.
        if (!PipRequestIntervalLimit.canRequest(provider, keyForInterval)) {
            return;
        }
        // On API 23 and above this branch does nothing, leaving requestOverlayPermission below to
        // show the dialog. Below API 23 the first matching ROM in this order gets its vendor
        // dialog, which decides the outcome for a device that matches more than one check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        } else if (isMiuiRom()) {
            requestMiuiPermission(context);
        } else if (isMeizuRom()) {
            requestMeizuPermission(context, bizType);
        } else if (isHuaweiRom()) {
            requestHuaweiPermission(context);
        } else if (isQikuRom()) {
            requestQikuPermission(context);
        } else if (isOppoRom()) {
            requestOppoPermission(context);
        } else if (isVivoRom()) {
            requestVivoPermission(context);
        } else if (isSmartisaRom()) {
            requestSmartisaPermission(context);
        }
        // Runs on every version, but below API 23 neither of its branches applies, so there it
        // adds nothing to the vendor request above.
        requestOverlayPermission(context, bizType);
    }

    /**
     * 检查是否有权限
     */
    public boolean hasPermission(Context context) {
        // Below API 23, every ROM branch resolves to BaseUtils.hasOverlayPermission. An
        // unrecognized ROM falls through to canDrawOverlay, which returns true on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return canDrawOverlay(context);
        } else if (isMiuiRom()) {
            return checkMiuiPermission(context);
        } else if (isMeizuRom()) {
            return checkMeizuPermission(context);
        } else if (isHuaweiRom()) {
            return checkHuaweiPermission(context);
        } else if (isQikuRom()) {
            return checkQikuPermission(context);
        } else if (isOppoRom()) {
            return checkOppoPermission(context);
        } else if (isVivoRom()) {
            return checkVivoPermission(context);
        } else if (isSmartisaRom()) {
            return checkSmartisaPermission(context);
        }
        return canDrawOverlay(context);
    }

    /**
     * The dialog is dismissed before the singleton is dropped, so a visible dialog does not
     * outlive the instance that holds it. The next getInstance then creates a fresh instance.
     */
    public void release() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        INSTANCE = null;
    }

    /**
     * Receives the user's choice from showConfirmDialog; the value is true only for the positive
     * button.
     */
    private interface OnConfirmResult {
        void onResult(boolean confirm);
    }

    /**
     * Meizu at exactly API 23 goes straight to the Meizu page without the system page. API 24 and
     * above, and non-Meizu devices at API 23, get the confirmation dialog and then
     * openOverlaySettings.
     */
    private void requestOverlayPermission(final Context context, final String bizType) {
        // 申请悬浮窗权限
        if (isMeizuRom() && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // 魅族 6.0 走魅族自己的权限页面
            requestMeizuPermission(context, bizType);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0 及以上统一跳转系统悬浮窗设置页
            showConfirmDialog(context, new OnConfirmResult() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        openOverlaySettings(context, bizType);
                    }
                }
            });
        }
    }

    private boolean canDrawOverlay(Context context) {
        if (isMeizuRom() && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // 魅族 6.0 使用魅族自己的权限检查
            return checkMeizuPermission(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Defaults to true, so if the reflective lookup or call throws, the permission is
            // reported as granted.
            boolean canDrawOverlay = true;
            try {
                // Settings.canDrawOverlays is static, which is why invoke receives null as its
                // target.
                Method canDrawOverlaysMethod = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);

                canDrawOverlay = (Boolean) canDrawOverlaysMethod.invoke(null, context);

            } catch (Exception ex) {
            }
            return canDrawOverlay;
        }
        // Below API 23, overlay drawing is treated as allowed without any check.
        return true;
    }

    /**
     * Creates the instance on the first call, or again after release has cleared it.
     */
    public static RomPermissionUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RomPermissionUtils();
        }
        return INSTANCE;
    }

    /**
     * Any dialog still showing is dismissed first, so only one confirmation is visible at a time.
     * Failures while dismissing are printed and ignored.
     */
    private void showConfirmDialog(final Context context, final OnConfirmResult result) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An AlertDialog needs an Activity context. For any other context no dialog appears and
        // result is never called, so the request ends silently.
        if (!(context instanceof Activity)) {
            return;
        }
        // The dialog is cancelable, and cancelling it with the back key calls neither button
        // listener, so result is not invoked in that case.
        dialog = new AlertDialog.Builder(context).setCancelable(true)
                .setMessage(context.getString(R.string.live_permission_msg))
                .setPositiveButton(context.getString(R.string.live_permission_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog parameter shadows the field; dismissing it here closes the
                        // dialog that was clicked.
                        result.onResult(true);
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getString(R.string.live_permission_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.onResult(false);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Each vendor request below follows the same pattern: confirm first, then open that vendor's
     * permission page only on a positive answer.
     */
    private void requestMiuiPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    MiuiUtils.openPermissionSettings(context);
                }
            }
        });
    }

    /**
     * Every vendor check delegates to the same BaseUtils.hasOverlayPermission; the separate
     * methods differ only in name.
     */
    private boolean checkMiuiPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    /**
     * bizType is forwarded only to the Meizu helper; the other vendor helpers receive the context
     * alone.
     */
    private void requestMeizuPermission(final Context context, final String bizType) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    MeizuUtils.openPermissionSettings(context, bizType);
                }
            }
        });
    }

    private boolean checkMeizuPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    private void requestHuaweiPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    HuaweiUtils.openPermissionSettings(context);
                }
            }
        });
    }

    private boolean checkHuaweiPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    private void requestOppoPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    OppoUtils.openPermissionSettings(context);
                }
            }
        });
    }

    private boolean checkOppoPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    private void requestVivoPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    VivoUtils.openPermissionSettings(context);
                }
            }
        });
    }

    private boolean checkVivoPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    private void requestQikuPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    QikuUtils.openPermissionSettings(context);
                }
            }
        });
    }

    private boolean checkQikuPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }

    private void requestSmartisaPermission(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void onResult(boolean confirm) {
                if (confirm) {
                    SmartisaUtils.openPermissionSettings(context);
                }
            }
        });
    }

    private boolean checkSmartisaPermission(Context context) {
        return BaseUtils.hasOverlayPermission(context);
    }


    /**
     * Opens the system overlay permission page for this app, addressed by a package: URI. From an
     * Activity the page is started for a result with REQUEST_CODE_OVERLAY; from other contexts it
     * is started without one. Exceptions, for example when no activity handles the intent, are
     * swallowed.
     */
    @RequiresApi(api = 23)
    public static void openOverlaySettings(Context activity, String bizType) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception ignore) {
        }
    }
}
