/*
 * Binder client for AdvertisingIdService. Each method builds a request with newParcel and sends it
 * with transactAndRead under its own fixed transaction code (1, 6 or 2). It then reads one value
 * from the reply and recycles the reply before returning.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AbstractAdvertisingIdProxy implements AdvertisingIdService {
    /**
     * Package-private; AdvertisingIdServiceStub.asInterface creates one when the binder has no
     * local implementation.
     */
    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // app.ads.identifier.AdvertisingIdService
    public final String getId() throws RemoteException {
        // The request carries only the interface token. The reply holds the id string, which comes
        // back null if the remote side wrote null.
        Parcel parcelTransactAndRead = transactAndRead(1, newParcel());
        String string = parcelTransactAndRead.readString();
        parcelTransactAndRead.recycle();
        return string;
    }

    @Override // app.ads.identifier.AdvertisingIdService
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcelTransactAndRead = transactAndRead(6, newParcel());
        boolean result = ParcelHelper.readBoolean(parcelTransactAndRead);
        parcelTransactAndRead.recycle();
        return result;
    }

    @Override // app.ads.identifier.AdvertisingIdService
    public final boolean setAdTrackingOptOut(boolean optOut) throws RemoteException {
        Parcel parcelNewParcel = newParcel();
        // The argument is forwarded as the request's flag.
        ParcelHelper.writeBoolean(parcelNewParcel, optOut);
        Parcel parcelTransactAndRead = transactAndRead(2, parcelNewParcel);
        boolean result = ParcelHelper.readBoolean(parcelTransactAndRead);
        parcelTransactAndRead.recycle();
        return result;
    }
}
