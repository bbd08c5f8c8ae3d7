package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Loads a screen's background image, decoded at the smallest power-of-two reduction that still
 * covers the screen, so a large picture does not use more memory than the screen can show.
 */
final class ImageLoader {

    static void loadImage(ImageView view, Resources res, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, drawableId, options);
        DisplayMetrics metrics = res.getDisplayMetrics();
        int sampleSize = 1;
        // This halves while the next halving still covers the screen in both width and height. For
        // example, a 2400x1600 image on a 720x480 screen: 2 gives 1200x800, and 4 would give
        // 600x400, which is too small, so the result is 2.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        view.setImageBitmap(BitmapFactory.decodeResource(res, drawableId, options));
    }

    static void load(ImageView view, Resources res, int drawableId) { loadImage(view, res, drawableId); }

    static void loadBackground(ImageView view, Resources res, int drawableId) { loadImage(view, res, drawableId); }

    static void loadInto(ImageView view, Resources res, int drawableId) { loadImage(view, res, drawableId); }
}
