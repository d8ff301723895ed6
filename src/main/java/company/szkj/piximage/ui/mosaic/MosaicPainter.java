/*
 * Painted pixels go into layer, a transparent bitmap the size of the source that onDraw draws over
 * src. Strokes are kept in source pixels, and each records how much of its path is already
 * painted. Touch moves therefore paint only the new part. Undo and redo shift the last stroke
 * between two lists and rebuild layer by replaying every stroke left. alphaPixelNum counts the
 * visible pixels of layer and is passed to MosaicInterFace after each stroke, undo and redo.
 */
package company.szkj.piximage.ui.mosaic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints MosaicPath strokes over a source picture: with the blur picture (smudge), with a chosen
 * picture, or erasing earlier strokes (clean). Strokes can be undone and redone; two fingers zoom
 * between the camera's minimum and maximum scale.
 */
public class MosaicPainter extends View {
    private Bitmap src;
    /**
     * Picture that smudge strokes copy from; if it is null, smudge strokes paint transparent like
     * clean.
     */
    private Bitmap blur;
    /**
     * Captured by each stroke when it starts, so a later setPicModel leaves earlier strokes as
     * they were.
     */
    private Bitmap pic;
    private Bitmap layer;
    /**
     * Type given to the next stroke.
     */
    private int type = MosaicPath.TYPE_SMUDGE;
    private final List<Stroke> paths = new ArrayList<>();
    /**
     * Cleared whenever a new stroke starts, so redo works only straight after undo.
     */
    private final List<Stroke> redoPaths = new ArrayList<>();
    private Stroke current;
    /**
     * Non-transparent pixels in layer, kept current by disc on every pixel it writes.
     */
    private int alphaPixelNum;
    private int bottomMargin;
    private final ViewCamera viewCamera = new ViewCamera();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector zoom;
    private MosaicInterFace mosaicInterFace;

    public MosaicPainter(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is clamped to the camera's range. Scale 1, factor 4 and maxScale 3 give
                // 3. With the default range of 1 to 1, zooming has no effect.
                viewCamera.scale = Math.max(viewCamera.minScale, Math.min(viewCamera.maxScale, viewCamera.scale * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
    }

    public void setMosaicInterFace(MosaicInterFace mosaicInterFace) {
        this.mosaicInterFace = mosaicInterFace;
    }

    /**
     * The source and the picture that smudge strokes paint with; earlier strokes are dropped.
     */
    public void setBitmaps(Bitmap src, Bitmap blur) {
        this.src = src;
        this.blur = blur;
        layer = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        // The camera size is taken from the source only while still zero, so an earlier
        // setImageSize is kept.
        if (viewCamera.width == 0) {
            viewCamera.setImageSize(src.getWidth(), src.getHeight());
        }
        paths.clear();
        redoPaths.clear();
        alphaPixelNum = 0;
        invalidate();
    }

    /**
     * Next strokes paint with this picture, stretched over the source.
     */
    public void setPicModel(Bitmap bitmap, Uri uri) {
        pic = bitmap;
        type = MosaicPath.TYPE_PIC;
    }

    /**
     * Next strokes erase what earlier strokes painted.
     */
    public void setCleanModel() {
        type = MosaicPath.TYPE_CLEAN;
    }

    public void undo() {
        // With no strokes to undo, nothing changes, but the listener is still told the current
        // counts.
        move(paths, redoPaths);
        if (mosaicInterFace != null) {
            mosaicInterFace.onUndoComplete(alphaPixelNum, paths.size());
        }
    }

    public void redo() {
        move(redoPaths, paths);
        if (mosaicInterFace != null) {
            mosaicInterFace.onRedoComplete(alphaPixelNum, paths.size());
        }
    }

    /**
     * Height kept free under the picture, in pixels.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        invalidate();
    }

    public ViewCamera getViewCamera() {
        return viewCamera;
    }

    /**
     * The same code serves undo and redo: the last stroke of from moves to to. Layer is then
     * rebuilt from every stroke still in paths.
     */
    private void move(List<Stroke> from, List<Stroke> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            layer.eraseColor(Color.TRANSPARENT);
            alphaPixelNum = 0;
            for (Stroke stroke : paths) {
                // Without resetting done, trace would skip the part already painted before the
                // layer was cleared.
                stroke.done = 0;
                trace(stroke);
            }
            invalidate();
        }
    }

    /**
     * Centres the picture at the camera's scale above the bottom margin.
     */
    private void place() {
        float s = viewCamera.scale;
        matrix.setScale(s, s);
        // Centres the picture in the view minus the bottom margin. A 1080x1800 view with a 300
        // margin and a 1000x1000 picture at scale 1 shifts it by (40, 250).
        matrix.postTranslate((getWidth() - viewCamera.width * s) / 2, (getHeight() - bottomMargin - viewCamera.height * s) / 2);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (src == null) {
            return;
        }
        place();
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(layer, 0, 0, null);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layer == null) {
            return false;
        }
        // The detector sees every event so it can track both fingers of a pinch.
        zoom.onTouchEvent(event);
        int action = event.getActionMasked();
        if (event.getPointerCount() > 1) {
            // A second finger ends the stroke in progress; what it already painted stays in paths.
            current = null;
        } else if (action == MotionEvent.ACTION_DOWN || current != null) {
            place();
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            if (action == MotionEvent.ACTION_DOWN) {
                if (mosaicInterFace != null) {
                    mosaicInterFace.onTouchDown();
                }
                // About 30dp on screen, converted to source pixels: density 3 at scale 1.5 gives
                // 60.
                float size = getResources().getDisplayMetrics().density * 30 / viewCamera.scale;
                // Clean strokes also carry blur, but disc ignores the texture for them.
                current = new Stroke(type, type == MosaicPath.TYPE_PIC ? pic : blur, size, p[0], p[1]);
                paths.add(current);
                redoPaths.clear();
            } else {
                current.path.lineTo(p[0], p[1]);
            }
            // Paints only the part of the path added since the last trace.
            trace(current);
            invalidate();
        }
        // UP and CANCEL are reported even when a second finger already ended the stroke.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = null;
            if (mosaicInterFace != null) {
                mosaicInterFace.onTouchUp();
                mosaicInterFace.onMosaicDrawComplete(alphaPixelNum);
            }
        }
        return true;
    }

    /**
     * Paints the stroke from where it was painted up to its end, in discs a quarter of its size apart.
     */
    private void trace(Stroke stroke) {
        PathMeasure measure = new PathMeasure(stroke.path, false);
        // The touch-down point is the position painted while the path still has no length.
        float[] p = {stroke.startX, stroke.startY};
        // done moves on by a quarter of the size, at least 1, and the part left over waits for the
        // next call. With size 60 and a path 40 long, discs fall at 0, 15 and 30 and done becomes
        // 45. When the path grows to 100, painting resumes at 45.
        for (float length = measure.getLength(); stroke.done <= length; stroke.done += Math.max(1, stroke.size / 4)) {
            measure.getPosTan(stroke.done, p, null);
            disc(stroke, p[0], p[1]);
        }
    }

    private void disc(Stroke stroke, float cx, float cy) {
        // Half the stroke size, at least one pixel.
        float r = Math.max(stroke.size / 2, 1);
        int l = Math.max(0, (int) (cx - r)), t = Math.max(0, (int) (cy - r));
        int w = Math.min(layer.getWidth(), (int) (cx + r) + 1) - l, h = Math.min(layer.getHeight(), (int) (cy + r) + 1) - t;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h];
        layer.getPixels(px, 0, w, l, t, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = l + x + 0.5f - cx, dy = t + y + 0.5f - cy;
                if (dx * dx + dy * dy <= r * r) {
                    // Clean strokes, or strokes with no texture, write transparent pixels.
                    // Otherwise the texture is stretched over the layer: for a 100-wide texture
                    // over a 1000-wide layer, column 550 reads column 55.
                    int c = stroke.tex == null || stroke.type == MosaicPath.TYPE_CLEAN ? 0
                            : stroke.tex.getPixel((l + x) * stroke.tex.getWidth() / layer.getWidth(), (t + y) * stroke.tex.getHeight() / layer.getHeight());
                    // +1 when a pixel becomes visible, -1 when a visible one is cleared;
                    // repainting a visible pixel leaves the count alone.
                    alphaPixelNum += (Color.alpha(c) != 0 ? 1 : 0) - (Color.alpha(px[y * w + x]) != 0 ? 1 : 0);
                    px[y * w + x] = c;
                }
            }
        }
        layer.setPixels(px, 0, w, l, t, w, h);
    }

    /**
     * A stroke with the picture it paints with and how far along it is painted.
     */
    private static class Stroke extends MosaicPath {
        final Bitmap tex;
        final float startX, startY;
        /**
         * Path length already painted; move resets it to 0 when it rebuilds the layer.
         */
        float done;

        Stroke(int type, Bitmap tex, float size, float x, float y) {
            this.type = type;
            this.tex = tex;
            this.size = size;
            this.path = new Path();
            this.path.moveTo(x, y);
            startX = x;
            startY = y;
        }
    }

    /**
     * The picture's size and scale on screen.
     */
    public class ViewCamera {
        /**
         * Until setViewScale is called, scale is fixed at 1 and pinching has no effect.
         */
        private float scale = 1, minScale = 1, maxScale = 1;
        private int width, height;

        /**
         * scale is stored as given; clamping happens only on the next pinch.
         */
        public void setViewScale(float scale, float minScale, float maxScale) {
            this.scale = scale;
            this.minScale = minScale;
            this.maxScale = maxScale;
            invalidate();
        }

        public void setImageSize(int width, int height) {
            this.width = width;
            this.height = height;
            invalidate();
        }
    }

    /**
     * onMosaicDrawComplete follows every UP or CANCEL. The undo and redo callbacks also get the
     * number of strokes still applied.
     */
    public interface MosaicInterFace {
        void onTouchDown();

        void onTouchUp();

        void onMosaicDrawComplete(int alphaPixelNum);

        void onUndoComplete(int alphaPixelNum, int mosaicPathCount);

        void onRedoComplete(int alphaPixelNum, int mosaicPathCount);
    }
}
