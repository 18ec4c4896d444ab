package com.km.healingbrush.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapUtil {

    /**
     * Decodes the photo at path at its full size. The callers name it by path, so uri is unused.
     */
    public static Bitmap getBitmapFromUriWithoutScale(Context context, boolean fromPath, Uri uri,
            String path) {
        return BitmapFactory.decodeFile(path);
    }
}
