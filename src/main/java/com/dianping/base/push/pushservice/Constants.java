/*
 * Intent extra keys for the push source and for the reconnect and check-alive pending intents.
 */
package com.dianping.base.push.pushservice;

public class Constants {

    public static final String SOURCE_EXTRA = "source";

    public static final String RECONNECT_PENDING_INTENT_EXTRA = "reconnect_pending_intent";

    public static final String CHECK_ALIVE_PENDING_INTENT_EXTRA = "check_alive_pending_intent";
}
