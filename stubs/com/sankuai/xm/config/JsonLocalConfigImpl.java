// Stand-in for the IM SDK's local JSON config base (its config module is not in the first commit): it keeps the last config text given and hands it to the subclass's apply step.
package com.sankuai.xm.config;

public abstract class JsonLocalConfigImpl {
    /** The config text last given. */
    protected String b;

    /** Takes a config text and applies it through b(). */
    public void a(String json, boolean fromCache, boolean notify) {
        b = json;
        try {
            b();
        } catch (Exception e) {
            com.sankuai.xm.network.NetLogUtil.logThrowable(e);
        }
    }

    /** Applies the config text held in the field b. */
    protected abstract void b() throws Exception;
}
