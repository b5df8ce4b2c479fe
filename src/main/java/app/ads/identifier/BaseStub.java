package app.ads.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A Binder that is also the service's interface: it registers itself under the service's
 * descriptor, so that asInterface hands a binder of this process back as the object itself.
 */
public abstract class BaseStub extends Binder implements IInterface {
    protected BaseStub() {
        // Registering under this descriptor makes queryLocalInterface return this object to
        // callers in the same process instead of a proxy.
        attachInterface(this, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
