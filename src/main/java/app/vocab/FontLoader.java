/*
 * Loads typefaces from the app's assets by file name and caches each successful load in a static
 * Hashtable. Later calls for that name get the cached object. A failed load returns null and
 * caches nothing, so the next call for that name tries the assets again.
 */
package app.vocab;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import kotlin.jvm.internal.Intrinsics;

public final class FontLoader {
    public static final FontLoader INSTANCE = new FontLoader();
    private static final Hashtable typefaceCache = new Hashtable<>();

    private FontLoader() {
    }

    public static Typeface loadTypeface(String name, Context context) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(context, "context");
        Typeface typeface = (Typeface) typefaceCache.get(name);
        if (typeface != null) {
            return typeface;
        }
        try {
            Typeface typeface2 = Typeface.createFromAsset(context.getAssets(), name);
            typefaceCache.put(name, typeface2);
            return typeface2;
        } catch (Exception error) {
            return null;
        }
    }
}
