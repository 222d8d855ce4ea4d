// Stand-in for the MRN component library's remote-config holder: keeps the switches the host app sets.
package com.meituan.android.mrn.horn;

public final class ComponentHornDelegate {

    private static volatile IComponentHornConfigInterface sConfigInterface;

    private ComponentHornDelegate() {
    }

    public static void setConfigInterface(IComponentHornConfigInterface configInterface) {
        sConfigInterface = configInterface;
    }
}
