/*
 * Checks the endpoint URLs that PrimerEndpointClient builds from a server address: a bare host
 * gets https and the endpoint path, while an address that already names a scheme and port keeps
 * both.
 */
package com.peltavio.internal.network;

import static org.junit.Assert.assertEquals;

import com.peltavio.internal.PrimerGlobalHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrimerEndpointClientTest {

    @Test
    public void theServerIsReachedOverHttpsUnlessItsAddressNamesAScheme() {
        PrimerEndpointClient builtIn =
                new PrimerEndpointClient(PrimerGlobalHelper.HOST, "token", null, null);
        assertEquals("https://" + PrimerGlobalHelper.HOST + "/launch_v3", builtIn.mLaunchEndpointUrl);

        PrimerEndpointClient local =
                new PrimerEndpointClient("http://127.0.0.1:8765", "token", null, null);
        assertEquals("http://127.0.0.1:8765/event", local.mEventEndpointUrl);
    }
}
