/*
 * asInterface turns a binder into an AdvertisingIdService. A null binder gives null, and an
 * in-process object registered under the interface token is returned directly. Any other binder is
 * wrapped in an AdvertisingIdServiceProxy that makes cross-process calls.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BaseStub implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (iInterfaceQueryLocalInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService) iInterfaceQueryLocalInterface;
        }
        return new AdvertisingIdServiceProxy(iBinder);
    }
}
