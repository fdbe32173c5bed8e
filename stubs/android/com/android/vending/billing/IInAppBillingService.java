// Stand-in for the Play in-app billing AIDL interface, which PurchaseManager only probes for; the
// billing stand-in (com.peltavio.libs.google.IabHelper) does the work.
package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub extends Binder implements IInAppBillingService {

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy {
        }
    }
}
