/*
 * Checks that CipherUtil.encrypt gives upper-case hex in whole 32-character blocks, each 16 bytes,
 * that decrypt back to the input. Empty input encrypts to an empty string, and null decrypts to
 * one.
 */
package com.telvevan.license.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CipherUtilTest {
    @Test
    public void encryptGivesUppercaseHexThatDecryptsBack() throws Exception {
        String encrypted = CipherUtil.encrypt("8a1f0c2d9e");
        assertTrue(encrypted.matches("([0-9A-F]{32})+"));
        assertEquals("8a1f0c2d9e", CipherUtil.decrypt(encrypted));
        assertEquals("", CipherUtil.encrypt(""));
        assertEquals("", CipherUtil.decrypt(null));
    }
}
