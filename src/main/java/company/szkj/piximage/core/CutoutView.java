/*
 * Keeps an untouched decoded photo and a mutable copy, result, that every stroke paints into. A
 * stroke is stored in photo pixels, so replaying it gives the same result at any view size.
 * Touches are mapped through the inverse of the fit matrix that onDraw also uses. Each move event
 * paints only the newest segment. Undo rebuilds result from the photo by replaying the strokes
 * that remain. OnCutoutListener reports loading and the current stroke count.
 */
package company.szkj.piximage.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.BitmapReadUtils;

import company.szkj.piximage.matting.Visualize;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo fitted in the view. Finger strokes of the eraser radius restore the photo (mode 1)
 * or erase it to transparent (mode 2); back() undoes the last stroke. A background colour may show
 * behind the transparent parts.
 */
public class CutoutView extends View {
    /**
     * Source of the pixels a restore stroke copies back; the code never writes to it.
     */
    private Bitmap photo;
    /**
     * Null until a photo has loaded; onDraw and onTouchEvent do nothing while it is null.
     */
    private Bitmap result;
    private int mode = 1;
    /**
     * Converted to photo pixels when a stroke starts, so changing it leaves strokes already drawn
     * untouched.
     */
    private float eraserRadius = 10;
    private Integer bgColor;
    /**
     * Undo history in drawing order; the last entry is the stroke back() removes.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    /**
     * Maps photo pixels to view pixels; inverse maps touches back. Both are rebuilt by fit before
     * each draw and touch.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float scale;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint bgPaint = new Paint();
    private OnCutoutListener onCutoutListener;
    private OnTouchListener onTouchListener;

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the photo off the main thread, between showLoading and dismissLoading. Strokes of an
     * earlier photo are dropped.
     */
    public void setPhoto(final String path) {
        new ThreadTask<Bitmap>() {
            @Override
            public void onStart() {
                if (onCutoutListener != null) {
                    onCutoutListener.showLoading();
                }
            }

            @Override
            public Bitmap onDoInBackground() {
                // A null result, from an unreadable file, leaves the earlier photo and its strokes
                // in place.
                return BitmapReadUtils.decode2KBitmapFromFile(path);
            }

            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    photo = bitmap;
                    strokes.clear();
                    redraw();
                }
                if (onCutoutListener != null) {
                    onCutoutListener.dismissLoading();
                    // After a new photo this reports 0, since its strokes were just cleared.
                    onCutoutListener.canBack(strokes.size());
                }
            }
        }.execute();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Radius in screen pixels.
     */
    public void setEraserRadius(float eraserRadius) {
        this.eraserRadius = eraserRadius;
    }

    /**
     * A colour string shows behind the transparent parts; null shows none.
     */
    public void setBgColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        bgColor = color == null ? null : Color.parseColor(color);
        invalidate();
    }

    public void back() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            // Replays all remaining strokes from the photo, so the cost grows with the length of
            // the history.
            redraw();
        }
        if (onCutoutListener != null) {
            onCutoutListener.canBack(strokes.size());
        }
    }

    /**
     * The photo at full size with its strokes, over the colour ("#00000000" keeps it transparent).
     */
    public Bitmap getFinalResultBitmap(String color) {
        if (result == null) {
            return null;
        }
        // Color.parseColor throws on an unreadable colour string.
        int w = result.getWidth(), h = result.getHeight(), bg = Color.parseColor(color);
        int[] px = new int[w * h];
        result.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Each pixel's own alpha is its opacity over bg. A red pixel with alpha 128 over
            // opaque white gives argb(255, 255, 127, 127). Over "#00000000", b is 0 and the pixel
            // comes out with its own colour and alpha.
            px[i] = Visualize.blend(px[i], bg, Color.alpha(px[i]) / 255f);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * The photo with its strokes, transparent where erased.
     */
    public Bitmap getEraserResultBitmap() {
        // The live bitmap itself, so later strokes or undo change what the caller holds.
        return result;
    }

    public void setOnCutoutListener(OnCutoutListener onCutoutListener) {
        this.onCutoutListener = onCutoutListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    private void fit() {
        // Fits the whole photo in the view and centres it. For a 1080x1920 view and a 2000x1000
        // photo, scale is min(0.54, 1.92) = 0.54. The photo is then drawn 1080x540, shifted down
        // (1920 - 540) / 2 = 690.
        scale = Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) {
            return;
        }
        fit();
        canvas.save();
        canvas.concat(matrix);
        // The fill is drawn in photo coordinates, so it covers only the picture's area, not the
        // whole view.
        if (bgColor != null) {
            bgPaint.setColor(bgColor);
            canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), bgPaint);
        }
        canvas.drawBitmap(result, 0, 0, paint);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before a photo loads lets touches pass to views beneath.
        if (result == null) {
            return false;
        }
        fit();
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (onTouchListener != null) {
                onTouchListener.onTouch();
            }
            // Dividing by scale keeps the disc eraserRadius wide on screen: radius 10 at scale
            // 0.54 is about 18.5 photo pixels. Mode 1 restores; any other mode erases.
            current = new Stroke(mode == 1, eraserRadius / scale);
            strokes.add(current);
        } else if (current == null) {
            return true;
        }
        current.points.add(new PointF(p[0], p[1]));
        // Only the segment ending at the new point is painted, so the cost of each event stays the
        // same however long the stroke gets.
        draw(current, current.points.size() - 1);
        invalidate();
        // The UP or CANCEL point has already been added and painted before the stroke is closed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            current = null;
            if (onCutoutListener != null) {
                onCutoutListener.canBack(strokes.size());
            }
        }
        return true;
    }

    /**
     * Starts again from the photo and draws every stroke.
     */
    private void redraw() {
        // A fresh copy of the photo, so erased pixels can be restored from it on replay.
        result = photo.copy(Bitmap.Config.ARGB_8888, true);
        for (Stroke stroke : strokes) {
            for (int i = 0; i < stroke.points.size(); i++) {
                draw(stroke, i);
            }
        }
        invalidate();
    }

    /**
     * Draws the stroke's piece that ends at point i, in discs at most half a radius apart.
     */
    private void draw(Stroke stroke, int i) {
        // For the first point a and b coincide, steps is 0 and one disc is painted at that point.
        PointF a = stroke.points.get(Math.max(0, i - 1)), b = stroke.points.get(i);
        // Discs are spaced radius/2 apart, but at least one pixel. A 25-pixel segment with radius
        // 20 gives a step of 10 and 3 steps, so four discs at t = 0, 1/3, 2/3 and 1.
        int steps = (int) Math.ceil(Math.hypot(b.x - a.x, b.y - a.y) / Math.max(1, stroke.radius / 2));
        for (int s = 0; s <= steps; s++) {
            float t = steps == 0 ? 0 : s / (float) steps;
            disc(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, stroke);
        }
    }

    private void disc(float cx, float cy, Stroke stroke) {
        // A radius below one pixel is raised to 1, so every disc covers at least one pixel.
        float r = Math.max(stroke.radius, 1);
        int l = Math.max(0, (int) (cx - r)), t = Math.max(0, (int) (cy - r));
        // Clips the disc's box to the bitmap; w or h is not positive when the disc lies wholly
        // outside it.
        int w = Math.min(result.getWidth(), (int) (cx + r) + 1) - l, h = Math.min(result.getHeight(), (int) (cy + r) + 1) - t;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h], src = new int[w * h];
        result.getPixels(px, 0, w, l, t, w, h);
        // result is a copy of photo, so the same rectangle lines up pixel for pixel in both.
        photo.getPixels(src, 0, w, l, t, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = l + x + 0.5f - cx, dy = t + y + 0.5f - cy;
                // A pixel belongs to the disc when its centre, hence the 0.5, lies within r.
                // Restore copies the photo pixel; erase writes fully transparent 0.
                if (dx * dx + dy * dy <= r * r) {
                    px[y * w + x] = stroke.keep ? src[y * w + x] : 0;
                }
            }
        }
        result.setPixels(px, 0, w, l, t, w, h);
    }

    /**
     * keep chooses restore or erase. radius and points are in photo pixels.
     */
    private static class Stroke {
        final boolean keep;
        final float radius;
        final List<PointF> points = new ArrayList<>();

        Stroke(boolean keep, float radius) {
            this.keep = keep;
            this.radius = radius;
        }
    }

    /**
     * canBack gets the number of strokes left, so a caller can enable undo while it is above 0.
     */
    public interface OnCutoutListener {
        void showLoading();

        void dismissLoading();

        void canBack(int count);
    }

    /**
     * Called on every ACTION_DOWN, before the new stroke is created.
     */
    public interface OnTouchListener {
        void onTouch();
    }
}
