/*
 * A View that shows an SVG from the assets as a picture to colour. The SVG is parsed in the
 * constructor and rendered once into a backing bitmap at the first draw; a tap starts a FloodFill
 * with green at the touched bitmap pixel. Pinches zoom and one-finger drags pan. scale, pivot and
 * translate are shared between onDraw, which applies them, and onTouchEvent, which inverts them to
 * find the touched pixel. A tap before the first draw finds no bitmap and throws.
 */
package com.ixtebex.germanforkid;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import app.vocab.FloodFill;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class PaintView extends View {
    /**
     * Starts at 0.5, so the picture first appears at half size about pivot (0, 0).
     */
    private float scale = 0.5f;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Paint paint = new Paint();
    private float pivotX, pivotY;
    private float translateX, translateY;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private AssetManager assetMan;
    private SVG svgDrawable;
    private  int backgroundColor = Color.YELLOW;

    public PaintView(Context ctx, AttributeSet attrs) throws SVGParseException, IOException {
        super(ctx, attrs);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(attrs, "attrs");

        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(Color.GREEN);
        AssetManager assets = ctx.getAssets();
        Intrinsics.checkNotNullExpressionValue(assets, "getAssets(...)");
        this.assetMan = assets;
        // Parsed once here; an unreadable or malformed asset makes the constructor throw, so the
        // view cannot be inflated.
        svgDrawable = SVG.getFromAsset(this.assetMan, "svg1.svg");
        // A pinch scales the picture about the gesture's focus. Moving the pivot there leaves the
        // picture in place: translate makes up the difference at the current scale.
        this.scaleDetector = new ScaleGestureDetector(ctx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // For example, with scale 0.5, pivot 0 and translate 0, a pinch focused at x = 100
                // adds 0.5 × (0 − 100) / 0.5 = −100 to translateX and moves pivotX to 100. A
                // bitmap point b then still lands at 100 + 0.5 × (b − 100 − 100) = 0.5b, as
                // before.
                translateX += (1 - scale) * (pivotX - detector.getFocusX()) / scale;
                translateY += (1 - scale) * (pivotY - detector.getFocusY()) / scale;
                pivotX = detector.getFocusX();
                pivotY = detector.getFocusY();
                scale *= detector.getScaleFactor();
                invalidate();
                return true;
            }
        });
    }


    private final Bitmap getBitmapFromAsset() {
        Bitmap result = null;
        try {
            AssetManager manager = this.assetMan;
            if (manager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("assetMan");
            }
            InputStream stream = manager.open("images/vocab/acupuncture.png");
            Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
            result = BitmapFactory.decodeStream(stream);
        } catch (Exception obj) {
            String  message = obj.getMessage();
            System.out.print(message);
        }
        return result;
    }

    @Override
    protected void onDraw( Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        canvas.save();
        // Together these put a bitmap point b on screen at pivot + scale × (b + translate −
        // pivot); save and restore limit the transform to this draw.
        canvas.scale(this.scale, this.scale, this.pivotX, this.pivotY);
        canvas.translate(this.translateX, this.translateY);

        // The first draw makes the backing bitmap at the view's size, clears it to backgroundColor
        // and renders the SVG onto it; later draws show it with the fills made since.
        if (this.bitmap == null) {
            // Sized to the view at its first draw and never remade here, so a later size change
            // keeps the old bitmap. Bitmap.createBitmap rejects a zero width or height, so the
            // view must already be laid out.
            this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
            Canvas backingCanvas = this.canvas;
            if (backingCanvas == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCanvas");
            }
            int backgroundColour = this.backgroundColor;
            backingCanvas.drawColor(backgroundColour);
            paint.setStrokeWidth(15f);
            paint.setStyle(Paint.Style.STROKE);

            // render the SVG loaded from the assets onto the backing canvas
            SVG svg = this.svgDrawable;
            Intrinsics.checkNotNull(svg);
            Canvas target = this.canvas;
            if (target == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCanvas");
            }

            svg.renderToCanvas(target);
        }

        Bitmap backingBitmap = this.bitmap;
        if (backingBitmap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
        }

        canvas.drawBitmap(backingBitmap, 0.0F, 0.0F, this.paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the scale detector see the event first, if there is one.
        ScaleGestureDetector detector = this.scaleDetector;
        if (detector != null) {
            Intrinsics.checkNotNull(event);
            detector.onTouchEvent(event);
        }

        Intrinsics.checkNotNull(event);

        // The action without the pointer index, which is stored in the higher bits.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            // lastX/lastY hold the touch with pivot and scale undone, in the same
            // units as translate.
            case MotionEvent.ACTION_DOWN: {
                // Inverts the onDraw transform: b = (touch − pivot) / scale − translate + pivot.
                // For example, with scale 0.5, pivot 0 and translate 0, a touch at x = 100 reaches
                // bitmap column 200.
                float downX = ((event.getX() - this.pivotX) / this.scale);
                float downY = ((event.getY() - this.pivotY) / this.scale);
                this.lastX = downX;
                this.lastY = downY;

                int touchX = (int) (this.lastX - this.translateX + this.pivotX);
                int touchY = (int) (this.lastY - this.translateY + this.pivotY);
                Bitmap source = this.bitmap;
                if (source == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                }

                // A touch outside the bitmap fills nothing; the gesture goes on.
                if (touchX < 0 || touchY < 0 || touchX >= source.getWidth() || touchY >= source.getHeight()) {
                    break;
                }
                // FloodFill receives the backing bitmap, the touched pixel's colour and green, and
                // starts at the touched pixel; the break then reaches invalidate so the result is
                // drawn.
                int targetColour = source.getPixel(touchX, touchY);
                Bitmap target = this.bitmap;
                if (target == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBitmap");
                }

                FloodFill fill = new FloodFill(target, targetColour, Color.GREEN);
                fill.floodFill(touchX, touchY);
                break;
            }
            case MotionEvent.ACTION_UP:
                event.getX();
                event.getY();
                // Cleared when a finger lifts; the next DOWN sets them again before any MOVE reads
                // them.
                this.lastX = 0.0F;
                this.lastY = 0.0F;
                break;
            // Pans only while no pinch is in progress, but always updates lastX/lastY
            // so panning does not jump when a pinch ends.
            case MotionEvent.ACTION_MOVE:
                // For example, at scale 0.5 a finger moving 10 pixels right gives moveX − lastX =
                // 20, and onDraw scales that back to 10 pixels, so the picture follows the finger.
                float moveX = (event.getX() - this.pivotX) / this.scale;
                float moveY = (event.getY() - this.pivotY) / this.scale;
                Intrinsics.checkNotNull(this.scaleDetector);
                if (!this.scaleDetector.isInProgress()) {
                    this.translateX += (moveX - this.lastX);
                    this.translateY += (moveY - this.lastY);
                    this.invalidate();
                }

                this.lastX = moveX;
                this.lastY = moveY;
                // Returns early, because invalidate already ran if the picture was panned.
                return true;
            // Other actions, such as extra pointers or cancel, are consumed without a redraw.
            default:
                return true;
        }

        this.invalidate();
        return true;
    }
}
