package com.meituan.metrics.laggy.respond.model;

import android.os.SystemClock;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The respond laggy data of one native page: the delays of its pre-response, dispatch and render
 * phases that passed the threshold, and the JS pages inside it. Reported once when the page is
 * left or a phase times out.
 */
public class PageRespondLaggyModel {

    public static final String TAG_RESPOND_LAGGY = "metricx.respond.laggy";

    private final String pageName;
    private final List<SingleRespondLaggyModel> singleModels = new ArrayList<>();
    private long preResponseStart;
    private long dispatchStart;
    private long renderStart;
    private long preResponseDelay;
    private long dispatchDelay;
    private long renderDelay;
    private boolean reported;

    public PageRespondLaggyModel(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public synchronized void addSingleModel(SingleRespondLaggyModel model) {
        if (model != null) {
            singleModels.add(model);
        }
    }

    /** Replaces the JS page of the same page name, or adds it. */
    public synchronized void updateSingleModel(SingleRespondLaggyModel model) {
        if (model == null) {
            return;
        }
        for (int i = 0; i < singleModels.size(); i++) {
            String name = singleModels.get(i).getPageName();
            if (name != null && name.equals(model.getPageName())) {
                singleModels.set(i, model);
                return;
            }
        }
        singleModels.add(model);
    }

    public synchronized List<SingleRespondLaggyModel> getSingleModels() {
        return new ArrayList<>(singleModels);
    }

    public void markPreResponseStart() {
        preResponseStart = SystemClock.uptimeMillis();
    }

    public void markDispatchStart() {
        dispatchStart = SystemClock.uptimeMillis();
    }

    public void markRenderStart() {
        renderStart = SystemClock.uptimeMillis();
    }

    public void setPreResponseDelay(long delay) {
        preResponseDelay = delay;
    }

    public void setDispatchDelay(long delay) {
        dispatchDelay = delay;
    }

    public void setRenderDelay(long delay) {
        renderDelay = delay;
    }

    public long getPreResponseDelay() {
        return preResponseDelay;
    }

    public long getDispatchDelay() {
        return dispatchDelay;
    }

    public long getRenderDelay() {
        return renderDelay;
    }

    public boolean isReported() {
        return reported;
    }

    /**
     * Reports the page once, and only if some phase was late; timeout says that a phase did not
     * end within the configured time.
     */
    public synchronized void report(boolean timeout) {
        if (reported) {
            return;
        }
        long total = preResponseDelay + dispatchDelay + renderDelay;
        if (total <= 0) {
            return;
        }
        reported = true;
        Map<String, Object> extras = new HashMap<>();
        extras.put("pageName", pageName);
        extras.put("preResponseDelay", preResponseDelay);
        extras.put("dispatchDelay", dispatchDelay);
        extras.put("renderDelay", renderDelay);
        extras.put("timeout", timeout);
        for (SingleRespondLaggyModel model : singleModels) {
            extras.putAll(model.getExtras());
            extras.put("techStack", model.getTechStack());
        }
        Babel.report(new Log.Builder("").tag(TAG_RESPOND_LAGGY).value(total).optional(extras).build());
    }
}
