/* Stand-in for the SQwan channel SDK's image to share (the SDK is not rebuilt here). */
package com.parameters.share;

import android.graphics.Bitmap;

public class ShareImageInfo {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "image " + bitmap;
    }
}
