// Stand-in for the MRN component library's remote-config switches, which the host app supplies.
package com.meituan.android.mrn.horn;

public interface IComponentHornConfigInterface {

    boolean isImageConfigEnabled();

    boolean isHornEnabled();

    boolean isComponentEnabled();
}
