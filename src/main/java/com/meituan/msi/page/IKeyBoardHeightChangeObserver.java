package com.meituan.msi.page;

/**
 * Callback for keyboard height changes, registered through IKeyBoard.addHeightChangeObserver.
 */
public interface IKeyBoardHeightChangeObserver {
    /**
     * keyboard height change listener
     * @param height keyboard height
     */
    void onHeightChanged(int height);
}
