package com.dianping.sdk.pike.util;

import android.content.Context;

import com.dianping.nvlbservice.IPModel;
import com.dianping.sdk.pike.PikeGlobal;
import com.sankuai.common.utils.ProcessUtils;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The pike SDK's helpers.
 */
public class PikeUtils {

    /**
     * The access points as socket addresses, in their order.
     */
    public static List<SocketAddress> toSocketAddresses(List<IPModel> ipModels) {
        List<SocketAddress> addresses = new ArrayList<>();
        if (ipModels != null) {
            for (IPModel model : ipModels) {
                addresses.add(new InetSocketAddress(model.ip, model.port));
            }
        }
        return addresses;
    }

    /**
     * Whether this process is the app's ":qq" process.
     */
    public static boolean isQQProcess() {
        Context context = PikeGlobal.context();
        String name = context == null ? null : ProcessUtils.getCurrentProcessName(context);
        return name != null && name.endsWith(":qq");
    }
}
