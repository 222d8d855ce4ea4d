/*
 * Seals the same phone number twice with the library's AES-GCM data cipher under one fixed key. It
 * opens the first result with the platform's own javax.crypto AES/GCM, then flips one bit to see
 * the tag check fail. The open helper fixes the layout the test expects: a 12-byte IV, then
 * ciphertext ending in a 128-bit tag.
 */
package com.meituan.epassport.base.tte;

import com.sankuai.meituan.tte.TTE;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data cipher the privacy encryption seals fields with: AES-GCM with a fresh IV in front, which
 * the holder of the agreed key opens again; a changed byte fails the tag.
 */
public class TTEDataCipherTest {

    /**
     * Reads the first 12 bytes as the GCM IV and decrypts everything after them with a 128-bit tag
     * length.
     */
    private static byte[] open(byte[] key, byte[] sealed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(sealed, 0, 12)));
        return cipher.doFinal(sealed, 12, sealed.length - 12);
    }

    @Test
    public void sealedDataOpensWithTheKeyOnly() throws Exception {
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) 7);
        byte[] phone = "13800000000".getBytes(StandardCharsets.UTF_8);

        byte[] first = TTE.DataCipher.AES_GCM.getCipher().encrypt(key, phone);
        byte[] second = TTE.DataCipher.AES_GCM.getCipher().encrypt(key, phone);

        assertArrayEquals(phone, open(key, first));
        // Two seals of identical input can differ only if each draws its own IV, so equal outputs
        // would mean a reused IV.
        assertFalse(Arrays.equals(first, second));

        byte[] tampered = first.clone();
        // Flipping the low bit of the last byte alters the trailing tag, so doFinal must throw
        // AEADBadTagException instead of returning data.
        tampered[tampered.length - 1] ^= 1;
        boolean rejected = false;
        try {
            open(key, tampered);
        } catch (javax.crypto.AEADBadTagException e) {
            rejected = true;
        }
        assertTrue(rejected);
    }
}
