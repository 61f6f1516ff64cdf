// Stands in for the Play Store's in-app billing service interface (AIDL, version 3), which the Play
// Store app serves and no registry does. Only the calls that framework.payment.IabHelper makes; no
// service lies behind it on these machines, so binding fails and nobody is paid. A test may bind its
// own Stub subclass.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** A service implementation handed to a bound client in the same process. */
    abstract class Stub extends Binder implements IInAppBillingService {

        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }
    }
}
