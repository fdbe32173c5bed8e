package com.peltavio.internal.events.core;

import com.peltavio.internal.events.persistence.SendenPackage;
import com.peltavio.internal.events.util.Logger;

import java.util.List;

/**
 * Sends the packages of one deliverable type. deliver() may block: Senden calls it on its worker
 * thread and waits for the listener's answer.
 */
public abstract class DeliveryHandler {

    /** Set by Senden when the handler is registered. */
    protected Logger mLogger;

    public final void setLogger(Logger logger) {
        mLogger = logger;
    }

    /**
     * Packages are deleted whenever onSuccess runs, but only an answer given before deliver
     * returns stops further rounds.
     */
    public abstract void deliver(List<SendenPackage> packages, DeliveryListener deliveryListener);

    public abstract String getDeliverableType();
}
