/* Stand-in for the SQwan channel SDK's result callback (the SDK is not rebuilt here). */
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String msg);
}
