package com.landicorp.android.eptapi.device;

import android.app.Application;

import com.landicorp.android.eptapi.exception.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * The device service refuses a card poll or a sign (this host has no Landi device service): the
 * refusal reaches the caller each time, and the listener is free again, so a later call is sent
 * rather than dropped as still running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefusedRequestTest {

    @Test
    public void aRefusedPollCanBeStartedAgain() {
        NFCRFCardReader reader = NFCRFCardReader.getNamedInstance("refusedPoll", "USERCARD");
        NFCRFCardReader.OnPollCardListener listener = new NFCRFCardReader.OnPollCardListener() {
            public void onCardDetected() {
            }

            public void onCardError(int errorCode) {
            }
        };
        for (int i = 0; i < 2; i++) {
            try {
                reader.startPollCard(listener);
                fail("the poll request was not sent");
            } catch (RequestException expected) {
            }
            assertFalse(listener.isPolling());
        }
    }

    @Test
    public void aRefusedSignCanBeStartedAgain() {
        SignPanel panel = SignPanel.getPanel("refusedSign", "0");
        SignPanel.OnSignListener listener = new SignPanel.OnSignListener() {
            public void onCompleted() {
            }

            public void onCancel() {
            }

            public void onError(int errorCode) {
            }

            public void onStopped() {
            }
        };
        for (int i = 0; i < 2; i++) {
            try {
                panel.startSign("sign here", 30, listener);
                fail("the sign request was not sent");
            } catch (RequestException expected) {
            }
            assertFalse(listener.isListening());
        }
    }
}
