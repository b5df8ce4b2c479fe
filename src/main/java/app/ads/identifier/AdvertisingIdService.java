/*
 * Contract for a remote advertising-id service that can read the id, read the limit-tracking flag
 * and set the opt-out flag.
 */
package app.ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setAdTrackingOptOut(boolean optOut) throws RemoteException;
}
