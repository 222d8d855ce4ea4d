// Stand-in for the hot-patch engine's executor, an engine that fetches, verifies and loads code
// patches: no patch server is reached here, so it finds no patch and reports its end at once.
package com.meituan.robust.assistant;

import android.content.Context;

public final class PatchHelper {
    private static volatile PatchHelper instance;

    private PatchHelper() {
    }

    public static PatchHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PatchHelper.class) {
                if (instance == null) {
                    instance = new PatchHelper();
                }
            }
        }
        return instance;
    }

    public void execute(PatchManipulateImpl manipulate, PatchManipulateImpl callBack, PatchExecutorStartEndCallBack startEnd) {
        startEnd.start();
        startEnd.end();
    }
}
