package com.peltavio.internal.network.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrimerEncryptionTest {

    @Test
    public void bodyEncryptedForARequestDecryptsWithItsKey() throws Exception {
        PrimerEncryption encryption = new PrimerEncryption();
        PrimerEncryption.PrimerTextIvHolder holder = encryption.encrypt("{\"token\":\"t\"}");

        assertNotEquals("{\"token\":\"t\"}", holder.getCipherTextAsString());
        assertEquals("{\"token\":\"t\"}", encryption.decrypt(
                android.util.Base64.decode(holder.getCipherTextAsString(), 0)));
    }
}
