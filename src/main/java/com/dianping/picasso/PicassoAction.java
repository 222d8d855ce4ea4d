package com.dianping.picasso;

import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.jse.PicassoJSControllerManager;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * A view's actions: those its model declares are sent with their data to the JS controller of the model's host.
 */
public class PicassoAction {

    public static boolean hasAction(PicassoModel model, String action) {
        return model != null && model.actions != null && Arrays.asList(model.actions).contains(action);
    }

    /** An action whose host is gone is dropped. */
    public static void callAction(PicassoModel model, String action, JSONObject data) {
        PCSHost host = PCSHostManager.getHost(model.hostId);
        if (host == null) {
            return;
        }
        PicassoJSControllerManager.dispatchAction(host, model.viewId, action, data);
    }
}
