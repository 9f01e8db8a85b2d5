package com.fenvezo.kurayangu.custom;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.fenvezo.kurayangu.utilities.Utility;

/**
 * Glide transformation that crops an image to a circle.
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // getCircularBitmapImage recycles the bitmap it is given, while Glide still owns
        // toTransform, so it gets a copy.
        return Utility.getCircularBitmapImage(toTransform.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    public String getId() {
        return CircleTransform.class.getName();
    }
}
