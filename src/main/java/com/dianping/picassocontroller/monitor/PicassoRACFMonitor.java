/*
 * Feeds Picasso page and action timing into RespondLaggyManager, keyed by the Activity's hashCode.
 * startLaggyMonitor registers the page with its bundle ids. maybeReportAction passes click-like
 * events in enabled business categories to injectActionReport, which stores the action time,
 * signals render start and sends the param through the host with an actionReport added. When a
 * message carrying the same actionReport reaches onActionReport, or reportCurrentAction is called,
 * finishLaggyAction clears the stored time and signals render end. All of these share that single
 * stored time, where 0 means nothing is pending, so injection must come first.
 */
package com.dianping.picassocontroller.monitor;

import android.app.Activity;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoHorn;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoJSBundle;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.metrics.laggy.respond.RespondLaggyManager;
import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 响应性能监控接入
 */

public class PicassoRACFMonitor {

    private static PicassoRACFMonitor instance;
    private static final String queueTailMessageKey = "queueTailMessage";
    /**
     * A new injection overwrites this without ending the previous action.
     */
    private long actionReport = 0;

    private PicassoRACFMonitor() {
    }

    public static PicassoRACFMonitor getInstance() {
        if (instance == null) {
            synchronized (PicassoRACFMonitor.class) {
                if (instance == null) {
                    instance = new PicassoRACFMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 是否开启监控
     */
    public boolean isBusinessCategoryEnabled(String bizName) {
        // String.valueOf turns a null bizName into "null", so it matches only an entry spelled
        // that way. A missing list disables monitoring.
        List<String> businessCategoryName = PicassoHorn.getPicassoRCFConfig().
                picasso_business_category_name;
        return businessCategoryName != null
                && businessCategoryName.contains(String.valueOf(bizName));
    }

    /**
     * 开启响应卡顿检测监控
     */
    public void startLaggyMonitor(PicassoVCHost host) {

        // Only Activity pages are registered, since the manager is keyed by the Activity's
        // hashCode.
        if (!(host.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) host.getContext();
        if (activity == null) {
            return;
        }

        PicassoJSBundle bundle = host.getJsBundle();
        if (bundle == null) {
            return;
        }

        RespondLaggyManager.getInstance()
                .notifySingleModelUpdated(activity.hashCode(), new SingleRespondLaggyModel.PicassoBuilder()
                        .pageName(activity.getClass().getName())
                        .picassoId(bundle.picassoId)
                        .jsVersion(bundle.jsVersion)
                        .divaVersion(bundle.divaVersion)
                        .build());
    }

    /**
     * 判断事件类型是否是操作类
     */
    public boolean isActionEvent(String type) {
        // Exact, case-sensitive match, e.g. "click" passes but "Click" does not.
        List<String> list = new ArrayList<String>(Arrays.asList("click", "doubleClick", "longPress", "press", "onItemClick"));
        if (list.contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * actionReport为预埋KEY 值为actionTime ,如果执行上报后触发卡顿跟踪监控结束
     */
    public void onActionReport(PCSHost host, JSONObject arg) {

        // Returns at once when nothing is pending, so replies that arrive after tracking ended are
        // ignored.
        if (!(host instanceof PicassoVCHost) || arg == null || getActionReport() == 0) {
            return;
        }
        long actionReport = 0;

        try {
            // A missing param throws JSONException, which is logged and leaves the value at 0, so
            // nothing ends.
            JSONObject param = (JSONObject) arg.get("param");
            if (param != null && param.has("actionReport")) {
                actionReport = param.getLong("actionReport");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the latest injected action ends tracking: with 5000 stored, a reply carrying 4000
        // is ignored.
        if (actionReport != 0 && actionReport == getActionReport()) {
            finishLaggyAction(host, actionReport);
        }
    }

    /**
     * 结束卡顿跟踪监控
     */
    public void reportCurrentAction(PCSHost host) {
        // Ends whatever action is pending, without needing a matching reply.
        long actionReport = getActionReport();
        if (actionReport != 0) {
            finishLaggyAction(host, actionReport);
        }
    }

    public void maybeReportAction(String bizId, long actionTime, String type, JSONBuilder message,
                                  JSONObject param, PicassoVCHost host) {
        if (isActionEvent(type) && isBusinessCategoryEnabled(bizId)) {
            injectActionReport(actionTime, message, param, host);
        }
    }

    /**
     * 开始卡顿跟踪监控阶段
     */
    public void injectActionReport(long actionTime, JSONBuilder message,
                                   JSONObject param, PicassoVCHost host) {

        // Does nothing unless the host context is an Activity and RespondLaggyManager's laggy
        // monitoring is enabled.
        if (!(host.getContext() instanceof Activity)) {
            return;
        }
        if (!RespondLaggyManager.getInstance().isLaggyEnabled()) {
            return;
        }

        Activity activity = (Activity) host.getContext();
        if (activity != null) {
            setActionReport(actionTime);
            RespondLaggyManager.getInstance().notifyRenderStart(activity.hashCode(), actionTime);
        }

        JSONObject laggyAction = null;
        try {
            JSONObject actionParam = param == null ? new JSONObject() : param;
            // Copies param through its JSON text, so adding actionReport leaves the caller's
            // object unchanged. If the copy fails, an empty param is sent.
            JSONObject tempParam = new JSONObject(actionParam.toString());
            tempParam.put("actionReport", actionTime);
            laggyAction = tempParam;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.put("param", laggyAction == null ? new JSONObject() : laggyAction);
        // onActionReport later matches the actionReport carried in this param against the stored
        // time.
        host.sendMessage(queueTailMessageKey, message.toJSONObject());
    }


    public long getActionReport() {
        return actionReport;
    }

    /**
     * The host must be a PicassoVCHost. The stored time is cleared and render end is signalled
     * only when the posted task runs, not when it is posted.
     */
    public void finishLaggyAction(PCSHost host, long actionTime) {
        ((PicassoVCHost) host).post(new Runnable() {
            @Override
            public void run() {
                if (!(host.getContext() instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) host.getContext();
                if (activity != null) {
                    setActionReport(0);
                    RespondLaggyManager.getInstance().notifyRenderEnd(
                            activity.hashCode(), actionTime);
                }
            }
        });
    }

    public void setActionReport(long actionReport) {
        this.actionReport = actionReport;
    }
}
