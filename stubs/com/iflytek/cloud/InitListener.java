// Stand-in for the speech SDK's engine-ready callback: code 0 means ready.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
