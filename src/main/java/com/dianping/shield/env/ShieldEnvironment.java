package com.dianping.shield.env;

import com.dianping.shield.logger.SCLogger;

/**
 * Shield's environment: its logger and debug mode. No host here switches Shield's debug mode on.
 */
public final class ShieldEnvironment {

    public static final ShieldEnvironment INSTANCE = new ShieldEnvironment();

    private final SCLogger logger = new SCLogger().setTag("Shield");
    private boolean debug;

    private ShieldEnvironment() {
    }

    public SCLogger getLogger() {
        return logger;
    }

    public boolean isDebug() {
        return debug;
    }
}
