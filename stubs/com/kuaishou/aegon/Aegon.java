// Stand-in for the Kwai network engine Aegon (native): it holds the log delegate the kit hands in; it sends nothing, so it logs nothing.
package com.kuaishou.aegon;

public class Aegon {
    private static j logDelegate;

    public static void a(j delegate, boolean enable) {
        logDelegate = enable ? delegate : null;
    }
}
