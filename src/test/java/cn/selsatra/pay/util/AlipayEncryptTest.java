/*
 * Checks AlipayEncrypt's conversion between bytes and text against java.util.Base64. Encoding must
 * match the standard encoder for random inputs of 0 to 39 bytes and decode back to them. Decoding
 * must ignore whitespace, and malformed input must decode to null.
 */
package cn.selsatra.pay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class AlipayEncryptTest {

    @Test
    public void roundTripsAsStandardBase64() {
        // The fixed seed gives the same random bytes on every run.
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            byte[] bytes = new byte[length];
            random.nextBytes(bytes);
            String encoded = AlipayEncrypt.byteToString(bytes);
            assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
            assertArrayEquals(bytes, AlipayEncrypt.StringToByte(encoded));
        }
        assertArrayEquals("Man".getBytes(), AlipayEncrypt.StringToByte("TW\nFu "));
    }

    @Test
    public void rejectsMalformedInput() {
        for (String malformed : new String[] {"TWF", "TW*u", "TR==", "TWF=", "TW=u", "TQ==TWFu"}) {
            assertNull(malformed, AlipayEncrypt.StringToByte(malformed));
        }
    }
}
