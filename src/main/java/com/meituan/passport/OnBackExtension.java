/*
 * Registers and removes a back-click callback keyed by a client object.
 */
package com.meituan.passport;

public interface OnBackExtension {

    void setOnBackClicked(Object oclient, BackClickCompat.OnBackClicked onBackClicked);

    void removeOnBackClicked(Object oclient);

}
