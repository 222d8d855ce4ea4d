// Stand-in for the MRN engine's pre-render support: the preload result callback.
package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.config.MRNErrorType;

public class MRNPreRenderUtil {

    public interface IMRNPreLoadCallback {
        void onPreLoadSuccess();

        void onPreLoadError(MRNErrorType type);
    }
}
