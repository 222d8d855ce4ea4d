/*
 * Input carries one character; InputDone carries the buffered text when Enter is pressed.
 */
package com.sankuai.saas.common.util.altkeyboard;

/**
 * Description : 备选键盘事件类型
 */
public enum AltKeyEventEnum {
    Input,
    InputDone,
}
