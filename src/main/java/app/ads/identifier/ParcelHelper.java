package app.ads.identifier;

import android.os.Parcel;

/**
 * Booleans in binder parcels travel as an int: 1 for true, 0 for false.
 */
final class ParcelHelper {
    private ParcelHelper() {
    }

    static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, not only 1.
        return parcel.readInt() != 0;
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
