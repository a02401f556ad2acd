// Stand-in for Samsung's path-rendering (SPR vector) drawable. AOSP resources never inflate to
// it; as a bitmap drawable it hands out the bitmap it holds.
package com.samsung.android.graphics.spr;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SemPathRenderingDrawable extends BitmapDrawable {
    public SemPathRenderingDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
