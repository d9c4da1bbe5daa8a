/*
 * Shrinks a photo into JPEG bytes small enough to attach to a feedback.
 */
package com.jallalor.mds.sdk.feedback;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ProblemFeedbackProcess {

    /**
     * JPEG bytes of a photo for upload: the quality is lowered in steps of 10 until they fit in 100 KB.
     */
    public static byte[] compPhoto(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // The size is compared in whole kilobytes. For example, 103000 bytes divides to 100, which
        // passes. The quality never goes below 10, so a very detailed photo can still end up over
        // the limit.
        while (baos.size() / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
