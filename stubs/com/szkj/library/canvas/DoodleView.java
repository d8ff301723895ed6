/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): the doodle board.
 * Shows the picture fitted in the view; finger strokes paint the set colour onto a copy of it, which save() hands on;
 * undo() and redo() take strokes back and put them back. */
package com.szkj.library.canvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.szkj.library.canvas.core.IDoodle;
import com.szkj.library.canvas.core.IDoodlePen;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final Bitmap doodled;
    private final IDoodleListener listener;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float scale;
    private boolean ready;
    private DoodleTouchDetector touchDetector;
    private IDoodlePen pen;
    private DoodleShape shape;
    private DoodleColor color;
    private float size;
    /** Strokes on the picture, and those undo() took back, last one last. */
    private final List<Stroke> strokes = new ArrayList<>(), undone = new ArrayList<>();

    /** A stroke: the colour and width it was drawn with, and its pieces (x0, y0, x1, y1). */
    private static class Stroke {
        final DoodleColor color;
        final float size;
        final List<float[]> pieces = new ArrayList<>();

        Stroke(DoodleColor color, float size) {
            this.color = color;
            this.size = size;
        }
    }

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.doodled = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
        if (!ready && scale > 0) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(doodled, matrix, null);
        if (pen != null) {
            pen.drawHelpers(canvas, this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    /** The original picture, without strokes. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public float getUnitSize() {
        return scale > 0 ? getResources().getDisplayMetrics().density / scale : 1;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    /** Hands the picture with its strokes to the listener. */
    public void save() {
        listener.onSaved(this, doodled.copy(Bitmap.Config.ARGB_8888, false), this::invalidate);
    }

    float[] toPicture(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /** Takes back the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            repaint();
        }
    }

    /** Puts back the last stroke taken back. */
    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            repaint();
        }
    }

    /** Paints the strokes again over the picture. */
    private void repaint() {
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        doodled.setPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (Stroke stroke : strokes) {
            for (float[] piece : stroke.pieces) {
                paint(stroke.color, stroke.size, piece[0], piece[1], piece[2], piece[3]);
            }
        }
        invalidate();
    }

    /** Starts a new stroke, which ends any redo. */
    void beginStroke() {
        strokes.add(new Stroke(color, size));
        undone.clear();
    }

    /** Paints a hand-written stroke piece from (x0, y0) to (x1, y1), in the picture's pixels. */
    void drawLine(float x0, float y0, float x1, float y1) {
        if (color == null || shape != DoodleShape.HAND_WRITE || size <= 0) {
            return;
        }
        strokes.get(strokes.size() - 1).pieces.add(new float[]{x0, y0, x1, y1});
        paint(color, size, x0, y0, x1, y1);
        invalidate();
    }

    private void paint(DoodleColor color, float size, float x0, float y0, float x1, float y1) {
        float r = Math.max(size / 2, 1);
        int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / Math.max(1, r / 2));
        for (int i = 0; i <= steps; i++) {
            float t = steps == 0 ? 0 : i / (float) steps;
            stamp(color, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, r);
        }
    }

    private void stamp(DoodleColor color, float cx, float cy, float r) {
        int l = Math.max(0, (int) (cx - r)), t = Math.max(0, (int) (cy - r));
        int w = Math.min(doodled.getWidth(), (int) (cx + r) + 1) - l, h = Math.min(doodled.getHeight(), (int) (cy + r) + 1) - t;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h];
        doodled.getPixels(px, 0, w, l, t, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = l + x + 0.5f - cx, dy = t + y + 0.5f - cy;
                if (dx * dx + dy * dy <= r * r) {
                    px[y * w + x] = color.colorAt(l + x + 0.5f, t + y + 0.5f);
                }
            }
        }
        doodled.setPixels(px, 0, w, l, t, w, h);
    }
}
