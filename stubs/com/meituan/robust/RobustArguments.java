// Stand-in for the hot-patch engine's description of one patched call, handed to its extensions.
package com.meituan.robust;

public class RobustArguments {

    public Object current;
    public String methodNumber;
    public long methodValue;
    public Object[] paramsArray;

    public RobustArguments(Object current, String methodNumber, long methodValue, Object[] paramsArray) {
        this.current = current;
        this.methodNumber = methodNumber;
        this.methodValue = methodValue;
        this.paramsArray = paramsArray;
    }
}
