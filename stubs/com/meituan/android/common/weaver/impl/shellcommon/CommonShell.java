// Stand-in for the page-render monitor's common shell: the default host adapter it runs with.
package com.meituan.android.common.weaver.impl.shellcommon;

public class CommonShell {
}
