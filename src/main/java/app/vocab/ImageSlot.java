/*
 * Pairs a fixed index and bitmap with a mutable enabled flag.
 */
package app.vocab;

import android.graphics.Bitmap;

public final class ImageSlot {
  private int index;
  private Bitmap bitmap;
  private boolean enabled;
  public final Bitmap getBitmap() {
    return this.bitmap;
  }
  public final boolean isEnabled() {
    return this.enabled;
  }
  public final int getIndex() {
    return this.index;
  }
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  public ImageSlot(int index, Bitmap bitmap, boolean enabled) {
    // Throws before any field is set if bitmap is null.
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    this.index = index;
    this.bitmap = bitmap;
    this.enabled = enabled;
  }
}
