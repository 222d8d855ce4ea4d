// Stand-in for the Shield page container's damping header view: only its height-change animation listener type.
package com.dianping.shield.component.widgets;

public class ScDampingEmptyHeaderView {

    public interface ViewHeightChangedAnimListener {
    }
}
