/*
 * Turns hardware key presses into text events. onKeyEvent buffers printable characters and
 * publishes each one as Input. On Enter it publishes the whole buffer as InputDone, logs it
 * through CodeLogService and starts a fresh buffer. Subscribers receive events from
 * getInputSubject, and every caller of the lazily created singleton shares that subject.
 */
package com.sankuai.saas.common.util.altkeyboard;

import android.view.KeyEvent;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;

import rx.subjects.PublishSubject;

public class AltKeyboardHelper {

    /**
     * Created on the first getInstance call, without locking.
     */
    private static AltKeyboardHelper instance = null;
    /**
     * Created lazily on the first key-down and replaced on Enter or by clearInputBuffer.
     */
    private StringBuffer inputBuffer;
    private PublishSubject<AltKeyBoardInput> inputSubject;

    // 用来监听硬键盘事件
    private AltKeyboardHelper() {
        inputSubject = PublishSubject.create();
    }

    public static AltKeyboardHelper getInstance() {
        if (instance == null) {
            instance = new AltKeyboardHelper();
        }
        return instance;
    }

    private static IMessage createKeyEventMessage(String event) {
        return BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("Hardware")
                .setModule("KeyEvent")
                .setEvent(event);
    }

    public static void reportKeyEvent(String event, String data) {
        IMessage message = createKeyEventMessage(event);
        if (message == null) {
            return;
        }
        // Level 0 and the buffered text under "data" are added before the report is sent.
        message.setLevel(0);
        message.putValue("data", data);
        BundlePlatform.getService(CodeLogService.class).report(message);
    }

    public void onKeyEvent(KeyEvent event) {

        // Only key-down is handled, so each press counts once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        if (inputBuffer == null) {
            inputBuffer = new StringBuffer();
        }

        int keyCode = event.getKeyCode();
        // Uses the full Unicode character for the key, with the current meta state applied.
        char unicodeChar = (char) event.getUnicodeChar();


        // Enter is checked before the character, so its own character is never appended; e.g.
        // typing "12" then Enter emits Input "1", Input "2", then InputDone "12".
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.inputSubject.onNext(new AltKeyBoardInput(AltKeyEventEnum.InputDone, inputBuffer.toString()));
            // 上报keyevent的数据
            reportKeyEvent("dispatchKeyEvent", inputBuffer.toString());
            this.inputBuffer = new StringBuffer();
        } else if (unicodeChar != 0) {
            inputBuffer.append(unicodeChar);
            this.inputSubject.onNext(new AltKeyBoardInput(AltKeyEventEnum.Input, Character.toString(unicodeChar)));
        }

    }

    /**
     * Drops partial input without publishing anything.
     */
    public void clearInputBuffer() {
        this.inputBuffer = new StringBuffer();
    }

    public PublishSubject<AltKeyBoardInput> getInputSubject() {
        return inputSubject;
    }
}
