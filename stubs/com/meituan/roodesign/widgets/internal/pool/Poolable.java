// Stand-in for the design library's poolable contract (an object handed back to its pool when done).
package com.meituan.roodesign.widgets.internal.pool;

public interface Poolable {

    void recycle();
}
