/*
 * Plain JUnit checks of the age and month helpers and of RSAUtils' public-key encryption, with no
 * Android runtime.
 */
package com.galnotra.sdk.uni.inde;

import static com.galnotra.sdk.uni.inde.base.IdentifyHelp.hasReachedAge;
import static com.galnotra.sdk.uni.inde.base.IdentifyHelp.isSameMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.uni.inde.common.RSAUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.Test;

public class RulesTest {
    private static long day(int year, int month, int day) {
        // Takes a 1-based month; GregorianCalendar counts months from 0.
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    @Test
    public void ageIsReachedOnTheBirthday() {
        // One day short of the 18th birthday fails; the birthday itself passes.
        assertFalse(hasReachedAge(18, "20080316", "20260315"));
        assertTrue(hasReachedAge(18, "20080315", "20260315"));
    }

    @Test
    public void monthEndsAtMonthAndYearEnd() {
        // Covers a month end, a year end, and the same month in two different years.
        assertTrue(isSameMonth(day(2026, 1, 1), day(2026, 1, 31)));
        assertFalse(isSameMonth(day(2026, 1, 31), day(2026, 2, 1)));
        assertFalse(isSameMonth(day(2025, 12, 31), day(2026, 1, 1)));
        assertFalse(isSameMonth(day(2025, 1, 1), day(2026, 1, 1)));
    }

    @Test
    public void encryptsUpTo245BytesForThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSAUtils.RSA);
        generator.initialize(RSAUtils.DEFAULT_KEY_SIZE);
        KeyPair pair = generator.generateKeyPair();
        // RSAUtils takes the public key as Base64 of its X.509 encoding, which getEncoded gives.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String content = "x".repeat(245);
        Cipher cipher = Cipher.getInstance(RSAUtils.ECB_PKCS1_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(content, new String(cipher.doFinal(Base64.getDecoder().decode(RSAUtils.encryptByPublicKey(content, key)))));
        // PKCS#1 v1.5 padding takes 11 bytes of the modulus, so 245 bytes fill a 256-byte one, as
        // the test expects at the default key size; one byte more throws.
        assertThrows(IllegalBlockSizeException.class, () -> RSAUtils.encryptByPublicKey(content + "x", key));
    }
}
