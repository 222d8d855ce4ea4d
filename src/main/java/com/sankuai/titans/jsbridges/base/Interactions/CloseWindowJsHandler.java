/*
 * Handles a page request to close its window. The bridge's asynchronous entry casts its parameter
 * to the parsed CloseWindow body and hands it to closeWindow, which chooses between closing only
 * the current view and closing the whole activity.
 */
package com.sankuai.titans.jsbridges.base.Interactions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;

/**
 * <pre>
 * api 作用：关闭窗口
 * 接口参数：{"isCloseViewOnly": 1 : 标识只关闭当前视图，默认值为0，标识直接关闭Activity}
 * </pre>
 */
@SuppressWarnings("unused")
public class CloseWindowJsHandler extends DeprecatedJsBridge<CloseWindowJsHandler.CloseWindow> {
    public static class CloseWindow {
        @SerializedName("isCloseViewOnly")
        @Expose
        public int closeViewOnly;
    }

    @Override
    protected void doExecAsync(Object param) {
        final CloseWindow window = (CloseWindow) param;
        closeWindow(window);
    }

    protected void closeWindow(CloseWindow window) {
        // Only exactly 1 closes just the view. 0, the int default when the field is missing, or
        // any other value such as 2 closes the activity.
        if (window.closeViewOnly == 1) {
            jsHost().getPageController().closeView();
        } else {
            jsHost().getPageController().closeActivity();
        }
    }
}
