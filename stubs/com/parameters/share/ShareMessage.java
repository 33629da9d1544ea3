/* Stand-in for the SQwan channel SDK's share message (the SDK is not rebuilt here). */
package com.parameters.share;

public class ShareMessage {
    private ShareImageInfo shareMessage;

    public void setShareMessage(ShareImageInfo shareMessage) {
        this.shareMessage = shareMessage;
    }

    @Override
    public String toString() {
        return String.valueOf(shareMessage);
    }
}
