/*
 * Provides static AES encryption, random hex token and hex conversion helpers, and keeps no state.
 * encryptEcbBase64 encrypts a UTF-8 string under the raw bytes of a key string and Base64-encodes
 * the result. randomHexString draws bytes from a SHA1PRNG SecureRandom and renders them through
 * bytesToHex and appendHexByte as uppercase hex. hexToBytes parses such strings back into bytes.
 * The public helpers log any failure and return null.
 */
package com.meituan.ssologin.utils;

import com.meituan.ssologin.utils.base64.Base64;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

  private static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final String AES_ALGORITHM = "AES";
  private static final String PRNG_ALGORITHM = "SHA1PRNG";

  /**
   * Uses AES/CBC with PKCS5 padding and an IV that is one block long (16 bytes for AES) of zero
   * bytes. The key must be 16, 24 or 32 bytes or init throws. Output is padded to the next
   * multiple of 16, so 5 input bytes give 16 output bytes.
   */
  private static byte[] encryptCbc(byte[] secret, byte[] clear) throws Exception {
    SecretKeySpec secretKeySpec = new SecretKeySpec(secret, AES_ALGORITHM);
    Cipher cipher = Cipher.getInstance(CBC_TRANSFORMATION);
    IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
    byte[] encrypted = cipher.doFinal(clear);
    return encrypted;
  }

  /**
   * Returns 40 hex characters (20 bytes, two characters each), or null after logging if SHA1PRNG
   * cannot be obtained.
   */
  public static String randomHexString() {
    try {
      SecureRandom prng = SecureRandom.getInstance(PRNG_ALGORITHM);

      byte[] result = new byte[20];
      prng.nextBytes(result);
      return bytesToHex(result);
    } catch (Exception e) {
      Utils.logException(e);
    }
    return null;
  }

  private static final String KEY_ALGORITHM = "AES";
  private static final String CBC_TRANSFORMATION_UPPER = "AES/CBC/PKCS5PADDING";
  private static final String ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";

  private static final String CHARSET_UTF8 = "UTF-8";

  /*AES加密*/
  public static String encryptEcbBase64(String message, String key) {
    // The message is encoded as UTF-8, but the key uses the platform default charset. The key must
    // encode to 16, 24 or 32 bytes, or init fails and null is returned. A 20-byte UTF-8 message
    // pads to 32 cipher bytes before Base64.
    try {
      Cipher cCipher = Cipher.getInstance(ECB_TRANSFORMATION);
      byte[] dataBytes = message.getBytes(CHARSET_UTF8);

      // setup AES cipher in ECB mode with PKCS #5 padding
      cCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), KEY_ALGORITHM));
      // encrypt the plain text using the key
      byte[] cipherTextBytes = cCipher.doFinal(dataBytes);
      // convert the cipher text to a base64 encoded string
      String encodedCipherText = Base64.encodeBase64String(cipherTextBytes);
      return encodedCipherText;
    } catch (Exception e) {
      Utils.logException(e);
    }
    return null;
  }

  /**
   * Reads two hex digits per byte and accepts either case. An odd-length string drops its last
   * digit, so "ABC" gives the single byte 0xAB. A non-hex pair throws NumberFormatException.
   * Values above 127 wrap to negative bytes through the cast.
   */
  public static byte[] hexToBytes(String hexString) {
    int len = hexString.length();
    byte[] bytes = new byte[len / 2];
    for (int i = 0; i < bytes.length; i++) {
      int value = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16);
      bytes[i] = (byte) value;
    }
    return bytes;
  }

  private static String bytesToHex(byte[] data) {
    if (data == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      appendHexByte(sb, data[i]);
    }
    return sb.toString();
  }

  private static void appendHexByte(StringBuffer sb, byte b) {
    String hexString = "0123456789ABCDEF";
    // The high nibble comes first. The & 0x0f drops the sign bits that >> copies in for negative
    // bytes, so (byte) 0xAF gives 'A' then 'F'.
    sb.append(hexString.charAt((b >> 4) & 0x0f)).append(hexString.charAt(b & 0x0f));
  }

  /**
   * A Provider named "Crypto" that maps the SecureRandom.SHA1PRNG service to a Harmony
   * implementation class by name.
   */
  static final class CryptoProvider extends Provider {
    CryptoProvider() {
      super("Crypto", 1.0,
              "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
      put(
        "SecureRandom.SHA1PRNG",
        "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
      put("SecureRandom.SHA1PRNG ImplementedIn", "Software");

    }

  }

}
