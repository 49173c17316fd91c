/*
 * Converts strings to and from uppercase hex text of their AES encryption under the fixed KEY
 * bytes. encrypt turns the string into bytes, encrypts them and hex-encodes the result; decrypt
 * reverses this by parsing the hex and decrypting. Both return "" for null or empty input, and any
 * cipher failure propagates to the caller as an exception.
 */
package com.telvevan.license.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    public static final byte[] KEY = "REPLACE_WITH_KEY".getBytes(StandardCharsets.US_ASCII);

    private static void appendHexByte(StringBuffer sb, byte b) {
        // Masking with 15 undoes sign extension, e.g. byte -1 gives (b >> 4) & 15 = 15 and b & 15
        // = 15, so it is written as "FF".
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 15));
        sb.append("0123456789ABCDEF".charAt(b & 15));
    }

    public static String decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() <= 0) {
            return "";
        }
        // Builds the string with the platform default charset, matching the content.getBytes()
        // call in encrypt.
        return new String(aesDecrypt(hexToBytes(encrypted)));
    }

    private static byte[] aesDecrypt(byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(KEY, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String encrypt(String content) throws Exception {
        if (content == null || content.length() <= 0) {
            return "";
        }
        return bytesToHex(aesEncrypt(getKey(), content.getBytes()));
    }

    private static byte[] aesEncrypt(byte[] key, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] getKey() throws Exception {
        // Yields the same bytes as KEY, so encryption and decryption use one key.
        return new SecretKeySpec(KEY, "AES").getEncoded();
    }

    public static byte[] hexToBytes(String hexString) {
        // Each pair of characters becomes one byte, e.g. "0AFF" gives 10 and -1; an odd trailing
        // character is dropped, and non-hex text throws NumberFormatException.
        byte[] array = new byte[(hexString.length() / 2)];
        for (int i = 0; i < array.length; i++) {
            int index = i * 2;
            array[i] = Integer.valueOf(hexString.substring(index, index + 2), 16).byteValue();
        }
        return array;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer ret = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(ret, bytes[i]);
        }
        return ret.toString();
    }
}
