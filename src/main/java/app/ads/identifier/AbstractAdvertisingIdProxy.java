/*
 * Base for binder client proxies: newParcel starts a request stamped with the interface token, and
 * transactAndRead sends it through the held IBinder and returns the reply, which the caller then
 * reads and must recycle. The request parcel is recycled in the finally block on every path.
 */
package app.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractAdvertisingIdProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AbstractAdvertisingIdProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel newParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, data, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            // readException reports remote failures as runtime exceptions, so this path frees the
            // reply before passing the exception on; on success the reply is returned unrecycled.
            obtain.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
