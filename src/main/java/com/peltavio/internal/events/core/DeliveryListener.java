/*
 * Callback pair that reports which SendenPackage batches were delivered and which failed.
 */
package com.peltavio.internal.events.core;

import com.peltavio.internal.events.persistence.SendenPackage;

import java.util.List;

public interface DeliveryListener {
    void onSuccess(List<SendenPackage> deliveredPackages);

    void onError(List<SendenPackage> errorPackages);
}
