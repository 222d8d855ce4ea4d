/*
 * Told once whether navigator initialization succeeded or failed. NaviManager removes it after
 * calling.
 */
package com.sankuai.saas.foundation.navi;

public interface IInitListener {
    void onSuccess();

    void onFailure(String message);
}
