// Stand-in for the web container's toast service.
package com.sankuai.titans.protocol.services;

import android.view.View;

public interface IToastService {

    void showToast(View view, String message);
}
