/* Stand-in for the CropView library's CropView (not served by any registry): shows a picture fitted in the view
   with a crop frame of the given aspect, as large as the picture allows; the finger moves the frame;
   getOutput() returns the framed part of the picture. */
package com.oginotihiro.cropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropView extends View {
    private final Paint framePaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF crop = new RectF(); // in picture pixels
    private Uri source;
    private int aspectX = 1;
    private int aspectY = 1;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public CropView of(Uri source) {
        this.source = source;
        return this;
    }

    public CropView withAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /** Loads the picture and places the largest frame of the aspect in its middle. */
    public void initialize(Context context) {
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : context.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap != null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float unit = Math.min(w / aspectX, h / aspectY);
            crop.set(0, 0, unit * aspectX, unit * aspectY);
            crop.offset((w - crop.width()) / 2, (h - crop.height()) / 2);
        }
        invalidate();
    }

    public Bitmap getOutput() {
        if (bitmap == null) return null;
        int x = (int) crop.left;
        int y = (int) crop.top;
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, Math.min((int) crop.width(), bitmap.getWidth() - x)),
                Math.max(1, Math.min((int) crop.height(), bitmap.getHeight() - y)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        fit();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF frame = new RectF();
        matrix.mapRect(frame, crop);
        canvas.drawRect(frame, framePaint);
    }

    /** Picture to view: fitted and centred. */
    private void fit() {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    /**
     * Only a one-finger drag is handled here: each move shifts the frame by the finger's travel
     * divided by the fit scale, kept inside the picture's edges. This stub has no pinch zoom,
     * unlike the CropView library, where two fingers scale the picture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            fit();
            float scale = matrix.mapRadius(1f);
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
            crop.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
