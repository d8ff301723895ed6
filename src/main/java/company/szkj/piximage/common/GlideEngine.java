/*
 * Gives PictureSelector an ImageEngine that hands each picture load to Glide. createGlideEngine
 * creates one shared engine on first use and returns it afterwards. Plain loads let Glide size the
 * picture to its ImageView. Folder covers and grid cells are centre-cropped.
 */
package company.szkj.piximage.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector's image loading through Glide.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    /**
     * The engine keeps no per-call state, so a single instance serves every caller.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // Long pictures are shown by the long image view, the others by the image view.
        if (longImageView != null && longImageView.getVisibility() == View.VISIBLE) {
            // The long image view decodes the picture itself from the uri, so Glide takes no part
            // in this branch.
            longImageView.setImage(ImageSource.uri(url));
        } else {
            loadImage(context, url, imageView);
        }
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Centre crop fills the whole cell, trimming the longer side of the picture instead of
        // leaving empty bands.
        Glide.with(context).load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
