/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) PinchImageView: an ImageView that zooms with two fingers (1x to 5x) and pans with one while zoomed. */
package com.yljt.platform.widget.zoomimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PinchImageView extends AppCompatImageView {
    private final ScaleGestureDetector detector;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private float lastX, lastY;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float newScale = Math.max(1f, Math.min(scale * d.getScaleFactor(), 5f));
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(newScale / scale, newScale / scale, d.getFocusX(), d.getFocusY());
                scale = newScale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
