// Stand-in for the hot-patch engine's extension hook: an extension the engine asks, for each patched call, whether it takes the call over.
package com.meituan.robust;

public interface RobustExtension {

    String describeSelfFunction();

    Object accessDispatch(RobustArguments arguments);

    boolean isSupport(RobustArguments arguments);

    void notifyListner(String message);
}
