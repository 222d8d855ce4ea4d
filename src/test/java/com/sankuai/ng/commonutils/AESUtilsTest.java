/*
 * Round-trips text containing Chinese characters and a space through AESUtils' encryption and
 * decryption, requiring the cipher text to differ from the input. It also checks that
 * DateUtils.isNumericText accepts a digit-only string and refuses one with hyphens as well as the
 * empty string.
 */
package com.sankuai.ng.commonutils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The business utilities' text encryption (cipher text carried as Base64) and the order number
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESUtilsTest {

    @Test
    public void encryptedTextDecryptsBackToTheOriginal() throws Exception {
        // No key is passed; both directions use whatever AESUtils holds.
        String cipherText = AESUtils.encryptString("订单 20261214");
        assertNotEquals("订单 20261214", cipherText);
        assertEquals("订单 20261214", AESUtils.decryptString(cipherText));
    }

    @Test
    public void orderNumberMustBeAllDigits() {
        assertTrue(DateUtils.isNumericText("20261214001"));
        assertFalse(DateUtils.isNumericText("2026-12-14"));
        assertFalse(DateUtils.isNumericText(""));
    }
}
