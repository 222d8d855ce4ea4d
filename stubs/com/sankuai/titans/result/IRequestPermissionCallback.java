// Stand-in for the web container's permission result callback: granted or not, with its code.
package com.sankuai.titans.result;

public interface IRequestPermissionCallback {

    void onResult(boolean allowed, int code);
}
