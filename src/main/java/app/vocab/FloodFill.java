/*
 * Fills the connected region of a bitmap whose pixels lie within a per-channel tolerance of a seed
 * RGB color, using a scanline queue. setBitmap copies the bitmap into an int array indexed y *
 * width + x. floodFill resets the visited flags and queue, then paints the run around the start
 * point through enqueueSpan. It pops runs and scans the rows above and below for unvisited
 * matching pixels, queuing a new run for each. The finished array is written back to the bitmap.
 */
package app.vocab;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
  /**
   * An inclusive horizontal run of painted pixels, from startX to endX on one row.
   */
  protected class Span {
    public int endX;
    public int startX;
    public int row;
    public Span(int startX, int endX, int row) {
      this.startX = startX;
      this.endX = endX;
      this.row = row;
    }
  }
  protected Bitmap bitmap;
  protected Queue queue;
  /**
   * One flag per pixel, set when it is painted, so no pixel is ever queued twice.
   */
  protected boolean[] visited;
  protected int fillColor;
  protected int height;
  protected int[] pixels;
  protected int[] seedColor;
  /**
   * The constructor sets each channel to 0, so only exact seed matches pass.
   */
  protected int[] tolerance;
  protected int width;
  /**
   * Paints (x, y) without testing it, extends the run left and right over unvisited matching
   * pixels, then queues that run.
   */
  protected void enqueueSpan(int x, int y) {
    int newLeft, newRight;
    boolean[] visitedArray = visited;
    int i = y * width + x;
    
    // find left node of span
    newLeft = x;
    // The loop paints before testing, so it overshoots by one. Example: start 5, pixels 3..5
    // match; it paints 5, 4 and 3 and stops with newLeft at 2. The newLeft < 0 test short-circuits
    // before reading an index left of the row.
    while (true) {
      pixels[i] = fillColor;
      visitedArray[i] = true;
      newLeft--;
      i--;
      if (newLeft < 0 || visitedArray[i] || !matchesSeed(i))
        break;
    }
    
    // find right node of span
    i = y * width + x; // reset i;
    newRight = x;
    while (true) {
      pixels[i] = fillColor;
      visitedArray[i] = true;
      newRight++;
      i++;
      // newRight >= width is tested first, so a pixel on the next row is never read.
      if (newRight >= width || visitedArray[i] || !matchesSeed(i))
        break;
    }
    // Undoing both overshoots gives inclusive bounds, 3..5 in the example above.
    Span span = new Span(++newLeft, --newRight, y); // inc left, dec right
    // queue span
    queue.offer(span);
  }
  /**
   * x and y must lie inside the bitmap; the start pixel is painted whether it matches or not.
   */
  public void floodFill(int x, int y) {
    Span span;
    int aboveIndex, belowIndex;
    resetState();
    // When the seed's red channel is 0, the whole seed is replaced by the start pixel's RGB.
    if (seedColor[0] == 0) {
      int color;
      color = pixels[y * width + x];
      seedColor[0] = (color >> 16) & 0xFF;
      seedColor[1] = (color >> 8) & 0xFF;
      seedColor[2] = color & 0xFF;
    }
    // fill and queue the span containing the starting point
    enqueueSpan(x, y);
    
    while (queue.size() > 0) {
      span = (Span)queue.remove();
      int tmpY;
      int newStartX = span.startX;
      int newEndX = span.endX;
      
      // Indices of the pixels above and below span.startX; they advance together with i.
      aboveIndex = width * (span.row + 1) + newStartX;
      belowIndex = width * (span.row - 1) + newStartX;
      // tmpY is the row below, so tmpY + 2 is the row above.
      tmpY = span.row - 1;
      
      for (int i = newStartX; i <= newEndX; i++, belowIndex++, aboveIndex++) {
        // check below
        if (span.row > 0 && !visited[belowIndex] && matchesSeed(belowIndex))
          enqueueSpan(i, tmpY);
        // check above
        if (span.row < height - 1 && !visited[aboveIndex] && matchesSeed(aboveIndex))
          enqueueSpan(i, tmpY + 2);
      }
    }
    // Writes back using the same (0, 0) offset and width x height region that was used for
    // reading.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }
  /**
   * setBitmap runs first because resetState sizes visited from pixels.
   */
  public FloodFill(Bitmap bitmap, int seedColor, int fillColor) {
    this.bitmap = null;
    this.tolerance = new int[]{(0), (0), (0)};
    this.width = 0;
    this.height = 0;
    this.pixels = null;
    this.fillColor = 0;
    this.seedColor = new int[]{(0), (0), (0)};
    setBitmap(bitmap);
    setFillColor(fillColor);
    setSeedColor(seedColor);
  }
  /**
   * Channels are compared over inclusive ranges; seed red 100 with tolerance 10 accepts 90..110.
   * Alpha is ignored.
   */
  protected boolean matchesSeed(int position) {
    boolean result = false;
    int color = pixels[position];
    int rFactor = (color >>> 16) & 0xFF;
    int gFactor = (color >>> 8) & 0xFF;
    int bFactor = color & 0xFF;
    
    if ((rFactor >= (this.seedColor[0] - tolerance[0])) && (rFactor <= (this.seedColor[0] + tolerance[0]))) {
      if ((gFactor >= (this.seedColor[1] - tolerance[1])) && (gFactor <= (this.seedColor[1] + tolerance[1]))) {
        if ((bFactor >= (this.seedColor[2] - tolerance[2])) && (bFactor <= (this.seedColor[2] + tolerance[2]))) {
          result = true;
        }
      }
    }
    
    return result;
  }
  /**
   * Fresh state on each fill, so earlier fills don't block later ones.
   */
  protected void resetState() {
    visited = new boolean[pixels.length];
    queue = new LinkedList();
  }
  public void setFillColor(int fillColor) {
    this.fillColor = fillColor;
  }
  /**
   * Keeps only red, green and blue; alpha is dropped.
   */
  public void setSeedColor(int seedColor) {
    this.seedColor[0] = Color.red(seedColor);
    this.seedColor[1] = Color.green(seedColor);
    this.seedColor[2] = Color.blue(seedColor);
  }
  /**
   * Replaces the pixel array with a fresh copy of the given bitmap.
   */
  public void setBitmap(Bitmap bitmap) {
    this.width = bitmap.getWidth();
    this.height = bitmap.getHeight();
    this.bitmap = bitmap;
    
    pixels = new int[width * height];
    
    // pixels are read from (0, 0) on, so array positions match bitmap coordinates
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
  }
}
