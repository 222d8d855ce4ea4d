/*
 * Forwards log writes and setup to the Logan logging library, with the constants serving as
 * businessFlag values for w. The two-argument w builds its line with LogUtils from the message and
 * the caller's stack frame, prints it to standard output, and then logs it. The other overloads
 * hand their arguments straight to Logan. init adapts NVLinkerProxy.ILinker to the library's
 * linker interface.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.sankuai.navisdk.shadow.util.LogUtils;

import dianping.com.nvlinker.NVLinker;

@Keep
public class LoganProxy {
    /**
     * Flags 1 to 40 are distinct. LightNaviRuntimeDataHolder.isVip passes the literal 3, which
     * equals CODE_LOG.
     */
    public static final int INNER_LOG = 1;
    public static final int ACTION_LOG = 2;
    public static final int CODE_LOG = 3;
    public static final int SHARK_LOG = 4;
    public static final int CAT_LOG = 5;
    public static final int PUSH_LOG = 6;
    public static final int CRASH_LOG = 7;
    public static final int LingXi_LOG = 8;
    public static final int FATCAT_LOG = 9;
    public static final int STREAMMONITOR_LOG = 10;
    public static final int SHARKPUSH_LOG = 11;
    public static final int LUBAN_LOG = 12;
    public static final int SANDBOX_LOG = 13;
    public static final int H5_LOG = 14;
    public static final int OWL_LOG = 15;
    public static final int REDUX = 16;
    public static final int VUEX = 17;
    public static final int CRASH_MAOYAN_LOG = 18;
    public static final int STARMAN_LOG = 19;
    public static final int DXSDK_LOG = 20;
    public static final int XXLY_CRASH_LOG = 21;
    public static final int ZAKU_LOG = 22;
    public static final int LoganTypeEvent = 23;
    public static final int LoganTypeTransaction = 24;
    public static final int ARCHER = 25;
    public static final int USERINTERACTION_LOG = 26;
    public static final int MIDAS_LOG = 27;
    public static final int BBOX_LOG = 28;
    public static final int OVERWATCH_LOG = 29;
    public static final int MT_H5_GAME = 30;
    public static final int H5_TRACKER = 31;
    public static final int MMP_LOG = 32;
    public static final int MRN_LOG = 33;
    public static final int MTFLUTTER_LOG = 34;
    public static final int KNB = 35;
    public static final int MRN_BIZ_LOG = 36;
    public static final int H5_HOTDOG = 37;
    public static final int MT_GAME = 38;
    public static final int ROUTER_LOG = 39;
    public static final int MT_LIVE_LOG = 40;

    public static void w(final String msg, final int businessFlag) {
        // Index 0 of the new stack trace is this method's own frame, so index 1 is the caller's.
        // Calling through an extra wrapper would make that wrapper the reported frame.
        String result =  LogUtils.build(msg, new Throwable().getStackTrace()[1]);
        System.out.println(result);
        Logan.w(result, businessFlag);
    }

    public static void w(final String msg, final int businessFlag, final String[]tags) {
        // Unlike the two-argument form, this overload and the ones below add no caller frame and
        // print nothing to standard output.
        Logan.w(msg, businessFlag, tags);
    }

    public static void w(final String msg, final int businessFlag, final int subType) {
        Logan.w(msg, businessFlag, subType);
    }

    public static void w(final String msg, final int businessFlag, final int subType, final String[]tags) {
        Logan.w(msg, businessFlag, subType, tags);
    }

    public static void init(@NonNull Context context, int logLevel, String appUUID, String debugPath, @NonNull final NVLinkerProxy.ILinker linker) {
        // The adapter calls linker on every query, so the union and city ids Logan reads reflect
        // the linker's current values rather than those at init.
        Logan.init(context, logLevel, appUUID, debugPath, new NVLinker.ILikner() {
            @Override
            public String getUnionID() {
                return linker.getUnionID();
            }

            @Override
            public String getCityID() {
                return linker.getCityID();
            }
        });
    }
}
