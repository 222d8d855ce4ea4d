/*
 * Debug board actions, each bound by @Action to one route URI: it reads its inputs from
 * msg.getParams(), does one job (switching stage, opening a scanner, following a typed route,
 * copying the uuid, registering a mock account), and then either emits 1 or subscribes the emitter
 * to a nested route so that route's result reaches the caller. The two stage actions share
 * showSwitchStageDialog, which shows a single-choice dialog and passes the chosen index to a
 * SwitchStateDialogCallback. Several actions cast msg.getContext() to DebugBoardActivity, so they
 * must be routed from that activity. The "__position" parameter is the adapter row of the item
 * that triggered the action.
 */
package com.sankuai.saas.foundation.debug.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dianping.sdk.pike.PikeGlobal;
import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.debug.ui.DebugBoardActivity;
import com.sankuai.saas.foundation.debug.ui.bean.TextItemBean;
import com.sankuai.saas.foundation.debug.utils.ConvertUtils;
import com.sankuai.saas.foundation.mrn.util.ScannerUtils;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.NumberUtils;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.concurrent.atomic.AtomicInteger;

import rx.subjects.Subject;

public class Actions {
    
    /**
     * Receives the index picked in the dialog, which is a position in ConvertUtils.STAGE_ARRAY and
     * not a stage value, so implementers convert it with getStageByIndex.
     */
    interface SwitchStateDialogCallback {
        void onPositive(DebugBoardActivity board, int selectedIndex);
    }
    
    @Action(dependencies = {
            "debug/checkAppVersionName",
            "debug/checkAppVersionCode"
    }, uri = "debug/modifyEnvironment")
    public static void modifyEnvironment(RouteMessage msg, Subject<Integer, Integer> emitter) {
        ToastUtils.showShortToast("修改成功，请重启App生效");
        emitter.onNext(1);
    }
    
    @Action(uri = "debug/updateStage")
    public static void updateStage(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // Read before the dialog opens so the callback can skip all writes when the user confirms
        // the stage that is already active.
        int currentStage = SaContext.getStage();
        // Throws ClassCastException if the route was not started from DebugBoardActivity.
        DebugBoardActivity board = DebugBoardActivity.class.cast(msg.getContext());
        showSwitchStageDialog(board, msg, new SwitchStateDialogCallback() {
            @Override
            public void onPositive(DebugBoardActivity board, int selectedIndex) {
                int selectedStage = ConvertUtils.getStageByIndex(selectedIndex);
                if (selectedStage != currentStage) {
                    SaContext.setStage(selectedStage);
                    WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
                    // Persisted so that OverrideEnvTask restores this stage on the next launch.
                    config.putInt("debug_current_stage", selectedStage);
                    // Only stages 3, 2 and 1 change a Pike flag; any other value leaves Pike as it
                    // was.
                    switch (selectedStage) {
                        case 3:
                            PikeGlobal.setTestEnv(false);
                            break;
                        case 2:
                            PikeGlobal.setPreviewEnv(true);
                            break;
                        case 1:
                            PikeGlobal.setTestEnv(true);
                            break;
                    }
                    // A missing or unparseable "__position" gives -1, which skips the row refresh
                    // but keeps the stage change.
                    int position = NumberUtils.parseIntOr(msg.getParams().get("__position"), -1);
                    if (position != -1) {
                        // Assumes the row at this position holds a TextItemBean; any other bean
                        // type throws here.
                        TextItemBean bean = TextItemBean.class.cast(board.getItemBeans().get(position));
                        bean.setSummary("当前环境为" + ConvertUtils.getStageDesc(SaContext.getStage()));
                        board.getRecyclerViewAdapter().notifyItemChanged(position);
                    }
                }
            }
        });
        // Emitted as soon as the dialog is shown, so the route completes before the user picks a
        // stage or cancels.
        emitter.onNext(1);
    }
    
    @Action(uri = "debug/scanCode")
    public static void scanCode(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // If both flags are true, eBar wins because it is tested first; with neither, the generic
        // scan page is used.
        boolean isMBarScanner = ScannerUtils.useMBarScanner();
        UriBuilder builder;
        if (ScannerUtils.useEBarScanner()) {
            builder = UriBuilder.parse("eBarScan/page");
        } else if (isMBarScanner) {
            builder = UriBuilder.parse("mBarScan/page");
        } else {
            builder = UriBuilder.parse("scan/page"); // Code 扫一扫
        }
        builder
                .addQuery("Key_ProcessType", "2")
                .addQuery("Key_CodeType", "7")
                .addQuery("supportInput", "true")
                .addQuery("supportGallery", "true")
                .addQuery("Key_Copy2Clipboard", "true")
        ;
        // The emitter follows the scan page's route result instead of a fixed 1.
        BundlePlatform.routeObservable(msg.getContext(), builder.build()).subscribe(emitter);
    }
    
    @Action(uri = "debug/plainRoute")
    public static void plainRoute(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // A missing or empty URI emits 1 without routing anywhere.
        String plainUri = msg.getParams().get("debug_route_plainUri");
        if (!TextUtils.isEmpty(plainUri)) {
            BundlePlatform.routeObservable(msg.getContext(), plainUri).subscribe(emitter);
        } else {
            emitter.onNext(1);
        }
    }
    
    
    /**
     * <p>
     * 弹出选择切换环境对话框
     *
     * @param board    调试入口页面
     * @param msg      触发业务方法入参中的上下文
     * @param callback 点击对话框中{@code 确定}的回调函数
     */
    private static void showSwitchStageDialog(DebugBoardActivity board, RouteMessage msg, SwitchStateDialogCallback callback) {
        int currentStage = SaContext.getStage();
        // AtomicInteger serves as a holder the click lambda can update. It starts at the current
        // stage's index, so pressing OK without tapping an item returns the current stage.
        AtomicInteger selectedIndex = new AtomicInteger(ConvertUtils.getStageIndex(currentStage));
        new AlertDialog.Builder(board)
                .setSingleChoiceItems(ConvertUtils.STAGE_ARRAY, ConvertUtils.getStageIndex(currentStage), (dialog, which) -> selectedIndex.set(which))
                .setPositiveButton("确定", (dialog, which) -> {
                    // With a null callback, OK only closes the dialog.
                    if (callback != null) {
                        callback.onPositive(board, selectedIndex.get());
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .create()
                .show();
    }
    
    @Action(uri = "debug/afterInputDomainAccount")
    public static void afterInputDomainAccount(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // If no account is stored, nothing is registered, but the action still emits 1.
        WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
        String account = config.getString("debug_use_network_account", null);
        if (!TextUtils.isEmpty(account)) {
            NetworkService networkService = BundlePlatform.getService(NetworkService.class);
            networkService.registerAppMock(account);
        }
        emitter.onNext(1);
    }
    
    @Action(uri = "debug/copyUuid")
    public static void copyUuid(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // The uuid getter is called twice: once for the log and once for the clip.
        SaLogger.debug("debug", "uuid-->" + SaContext.getUuidAndReportIfEmpty());
        ClipboardManager manager = (ClipboardManager) SaContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // If no clipboard service is returned, the copy and the toast are skipped, but 1 is still
        // emitted.
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", SaContext.getUuidAndReportIfEmpty()));
            ToastUtils.showShortToast("Uuid已复制到粘贴板中");
        }
        emitter.onNext(1);
    }
    
    @Action(uri = "debug/startAppMock")
    public static void startAppMock(RouteMessage msg, Subject<Integer, Integer> emitter) {
        int position = NumberUtils.parseIntOr(msg.getParams().get("__position"), -1);
        // Boolean.parseBoolean yields false for a missing value, so the action then does nothing
        // but emit.
        boolean checkedState = Boolean.parseBoolean(msg.getParams().get("__checkedState"));
        DebugBoardActivity board = DebugBoardActivity.class.cast(msg.getContext());
        
        if (checkedState) {
            WeaklyConfigService config = BundlePlatform.getService(WeaklyConfigService.class);
            String account = config.getString("debug_use_network_account", null);
            if (!TextUtils.isEmpty(account)) {
                NetworkService networkService = BundlePlatform.getService(NetworkService.class);
                networkService.registerAppMock(account);
            } else {
                LinearLayoutManager layoutManager = board.getLinearLayoutManager();
                // With no stored account, it clicks the row two positions after this one.
                // findViewByPosition returns null when that row is not laid out, and the click is
                // then skipped.
                View view = layoutManager.findViewByPosition(position + 2);
                if (view != null) {
                    view.performClick();
                }
            }
        }
        
        
        emitter.onNext(1);
    }
    
    @Action(uri = "www.meituan.com/oneclick")
    public static void routeToMRNActivity(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // The whole raw URI, not a parsed parameter, is handed to setEnvName.
        DevOnekeySwitchTestEnv.setEnvName(msg.getContext(), msg.getRawUri());
        emitter.onNext(1);
    }

    @Action(uri = "debug/switchSharkKeepAlive")
    public static void switchSharkKeepAlive(RouteMessage msg, Subject<Integer, Integer> emitter) {
        // Only emits 1 and has no other effect.
        emitter.onNext(1);
    }

    @Action(uri = "debug/switchMatrixWifiEnv")
    public static void updateMatrixWifiEnv(RouteMessage msg, Subject<Integer, Integer> emitter) {
        DebugBoardActivity board = DebugBoardActivity.class.cast(msg.getContext());
        showSwitchStageDialog(board, msg, new SwitchStateDialogCallback() {
            @Override
            public void onPositive(DebugBoardActivity board, int selectedIndex) {
                // The same index-to-stage conversion as updateStage, but the stage is only sent on
                // as a query value and is neither stored nor applied here.
                int selectedStage = ConvertUtils.getStageByIndex(selectedIndex);
                // Builds "<appName>://matrixWifi/switchEnv?location_matrix_wifi_env=<stage>" and
                // fires it without observing the result.
                BundlePlatform.route(msg.getContext(), UriBuilder.create()
                        .setScheme(SaContext.getAppName())
                        .setHost("matrixWifi")
                        .setPath("/switchEnv")
                        .addQuery("location_matrix_wifi_env", String.valueOf(selectedStage)).build());
            }
        });

        // As in updateStage, this fires before the dialog is answered.
        emitter.onNext(1);
    }
}
