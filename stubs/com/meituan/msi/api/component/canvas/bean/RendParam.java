// Stand-in for the MSI SDK's canvas command bean: one command of a draw call, its method name and its arguments.
package com.meituan.msi.api.component.canvas.bean;

import com.google.gson.JsonArray;

public class RendParam {

    public String method;
    public JsonArray data;

    public RendParam(String method, JsonArray data) {
        this.method = method;
        this.data = data == null ? new JsonArray() : data;
    }
}
