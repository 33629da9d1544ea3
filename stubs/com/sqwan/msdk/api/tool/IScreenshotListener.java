/* Stand-in for the SQwan channel SDK's screenshot callback (the SDK is not rebuilt here). */
package com.sqwan.msdk.api.tool;

import android.graphics.Bitmap;

public interface IScreenshotListener {
    Bitmap createScreenshot();
}
