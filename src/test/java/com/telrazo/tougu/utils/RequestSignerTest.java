/*
 * Checks RequestSigner's signing methods against a SHA-1 hex digest computed here, which pins the
 * exact text that gets hashed. Each test gets a fresh two-entry map from params.
 */
package com.telrazo.tougu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        // Signum 1 reads the digest as unsigned, and %040x zero-pads to 40 hex digits so leading
        // zero bytes are kept.
        return String.format("%040x", new BigInteger(1, digest));
    }

    private static Map<String, String> params() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", "U10001");
        map.put("action", "IaGetMe");
        return map;
    }

    @Test
    public void signsTheLowerCasedValuesInKeyOrderWithTheSecret() throws Exception {
        // Values are lower-cased and joined with underscores in sorted key order, then the
        // lower-cased secret follows. Both name orders hash the same.
        String expected = sha1("iagetme_u10001_your_sign_secret");
        assertEquals(expected, RequestSigner.signWithSecret(params(), new String[]{"userid", "action"}, "YOUR_SIGN_SECRET"));
        assertEquals(expected, RequestSigner.signWithSecret(params(), new String[]{"action", "userid"}, "YOUR_SIGN_SECRET"));
    }

    @Test
    public void signsTheLowerCasedValuesInKeyOrderWithoutASecret() throws Exception {
        // Without a secret, the text still ends with a trailing underscore.
        String expected = sha1("iagetme_u10001_");
        assertEquals(expected, RequestSigner.signParams(params(), new String[]{"userid", "action"}));
        assertEquals(expected, RequestSigner.signParamsChecked(params(), new String[]{"userid", "action"}));
    }

    @Test
    public void refusesWhenTheNamesDoNotCoverTheMap() {
        // Names that miss a map key give null.
        assertNull(RequestSigner.signWithSecret(params(), new String[]{"action"}, "YOUR_SIGN_SECRET"));
    }
}
