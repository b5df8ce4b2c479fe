/*
 * Turns touch events on a view into swipe callbacks. onTouch forwards each event to a
 * GestureDetector built around the inner adapter. The adapter classifies flings by dominant axis,
 * distance and speed. Subclasses must implement left and right swipes, while up and down default
 * to no-ops. Tap, double tap and long press go through static notify methods to empty private
 * handlers.
 */
package app.vocab;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
  private final class GestureAdapter
    extends GestureDetector.SimpleOnGestureListener {
    /**
     * Minimum travel in pixels along the dominant axis, and minimum speed in pixels per second.
     */
    private final int distanceThreshold;
    private final int velocityThreshold;
    public GestureAdapter() {
      distanceThreshold = 100;
      velocityThreshold = 100;
    }
    public boolean onDoubleTap(MotionEvent e) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
      notifyDoubleTap(SwipeTouchListener.this);
      // SimpleOnGestureListener returns false here, so the double tap is reported as unconsumed.
      return super.onDoubleTap(e);
    }
    public boolean onDown(MotionEvent e) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
      // Returning true claims the down event, so the view keeps receiving the rest of the gesture
      // and flings can be detected.
      return true;
    }
    public boolean onFling(MotionEvent event, MotionEvent e2,
                           float velocityX, float velocityY) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e2, "e2");
      // The first event can be null; then no swipe fires.
      if (event != null) {
        // Any exception thrown inside, including one from a subclass callback, is caught and
        // ignored.
        try {
          float distanceY = e2.getY() - event.getY();
          float distanceX = e2.getX() - event.getX();
          // Equal magnitudes fall to the vertical branch. Example: dx 150, dy -40 and velocityX
          // 500 give a right swipe; dx -150 gives a left swipe.
          if (Math.abs(distanceX) > Math.abs(distanceY)) {
            if ((Math.abs(distanceX) > distanceThreshold) &&
                (Math.abs(velocityX) > velocityThreshold)) {
              if (distanceX > 0.0f) {
                SwipeTouchListener.this.onSwipeRight();
              } else {
                SwipeTouchListener.this.onSwipeLeft();
              }
            }
          } else if ((Math.abs(distanceY) > distanceThreshold) &&
                     (Math.abs(velocityY) > velocityThreshold)) {
            // Screen y grows downward, so a negative distance means an upward swipe.
            if (distanceY < 0.0f) {
              SwipeTouchListener.this.onSwipeUp();
            } else {
              SwipeTouchListener.this.onSwipeDown();
            }
          }
        } catch (Exception e) {
        }
      }
      // Returns false even after a swipe fires, so the fling is never reported as consumed.
      return false;
    }
    public void onLongPress(MotionEvent e) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
      notifyLongPress(SwipeTouchListener.this);
      super.onLongPress(e);
    }
    public boolean onSingleTapUp(MotionEvent e) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
      notifySingleTap(SwipeTouchListener.this);
      return super.onSingleTapUp(e);
    }
  }
  /**
   * These static methods let the inner adapter reach the private handlers.
   */
  public final static void notifySingleTap(SwipeTouchListener listener) {
    listener.onSingleTap();
  }
  private final void onSingleTap() {}
  public final static void notifyDoubleTap(SwipeTouchListener listener) {
    listener.handleDoubleTap();
  }
  private final void handleDoubleTap() {}
  public final static void notifyLongPress(SwipeTouchListener listener) {
    listener.handleLongPress();
  }
  private final void handleLongPress() {}
  public void onSwipeDown() {}
  public void onSwipeUp() {}
  public abstract void onSwipeLeft();
  public abstract void onSwipeRight();
  private final GestureDetector detector;
  /**
   * Returns the detector's result, which is true for down events because of onDown.
   */
  public boolean onTouch(View view, MotionEvent motionEvent) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");
    return detector.onTouchEvent(motionEvent);
  }
  public SwipeTouchListener(Context context) {
    // One detector per listener, reused for every touch.
    detector = new GestureDetector(context, new GestureAdapter());
  }
}
