package com.meituan.msi.page;

import android.view.View;

import androidx.annotation.Size;

import com.meituan.msi.dispather.IMsiDispatcher;

public interface IKeyBoard {

    /**
     * 获取软键盘的高度
     *
     * @return int
     */
    int getKeyboardHeight();

    @Deprecated
    void setKeyboardHeight(int softKeyBoardHeight, int oldSoftKeyBoardHeight, boolean useBottomPadding);

    /**
     * Writes into the caller's array, which must have exactly two elements.
     */
    void getKeyboardLocation(@Size(2) int[] locations);

    /**
     * Writes the content area's position in its window into the caller's two-element array.
     */
    void getContentLocationInWindow(@Size(2) int[] locations);

    //获取内容高度
    int getContentHeight();

    /**
     * 滑动自定义view上来
     * @param view：自定义的view
     * @param enableVerticalCompensation
     * @param softKeyBoardHeight
     * @param oldSoftKeyBoardHeight
     * @param maxMoveHeight
     */
    void moveViewForKeyboard(View view, boolean enableVerticalCompensation, int softKeyBoardHeight, int oldSoftKeyBoardHeight, int maxMoveHeight);

    /**
     * Registered observers receive onHeightChanged calls; pair each one with
     * removeHeightChangeObserver.
     */
    void addHeightChangeObserver(IKeyBoardHeightChangeObserver observer);

    void removeHeightChangeObserver(IKeyBoardHeightChangeObserver observer);

    boolean adjustComponentPosition(ComponentAdjustType type, View inputView, ComponentPositionManager componentManager, IMsiDispatcher dispatcher, ComponentParam componentParam);
}
