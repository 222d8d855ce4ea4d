/*
 * View callbacks for a token refresh: one receives the new RefreshToken on success, the other the
 * Throwable on failure.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.ui.IView;

public interface ITokenRefreshView extends IView {

    /**
     * token刷新成功回调接口
     *
     * @param refreshToken 刷新后的token
     */
    void onTokenRefreshed(RefreshToken refreshToken);

    /**
     * token刷新失败回调接口
     */
    void onTokenRefreshError(Throwable throwable);

}
