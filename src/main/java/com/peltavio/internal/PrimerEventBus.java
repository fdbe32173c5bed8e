/*
 * Shares one static Otto Bus; ThreadEnforcer.MAIN makes it accept calls only on the main thread.
 */
package com.peltavio.internal;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class PrimerEventBus
{
    // On the main thread
    private static Bus sMainBus = new Bus(ThreadEnforcer.MAIN);

    public static Bus getBus()
    {
        return sMainBus;
    }
}
