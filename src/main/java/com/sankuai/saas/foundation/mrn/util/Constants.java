/*
 * Shared values for the MRN bundle: a log scene name, a replaceable hook handler that starts as an
 * MRNHookHandler, two route scheme prefixes and two broadcast action names.
 */
package com.sankuai.saas.foundation.mrn.util;

import com.sankuai.saas.foundation.mrn.MRNHookHandler;
import com.sankuai.saas.foundation.mrn.compat.IMRNHookHandler;

public class Constants {

    public static final String LOG_SCENE = "mrn";
    public static IMRNHookHandler HOOK_HANDLER = new MRNHookHandler();

    public static String MRN_PREFIX = "shuguopai://mrn";
    public static String KNB_PREFIX = "shuguopai://knb?url=";
    public static String BROADCAST_ACTION = "RPCS_PUSH_NOTIFICATION_NAME";
    public static String SHARK_BROADCAST_ACTION_NAME = "pick_select_shark_broadcast_action_name";

}
