/*
 * Makes a thumbnail by reading a video's duration and grabbing the frame 1000 microseconds in. It
 * returns null if the source can't be read or has no parsable duration.
 */
package com.telreza.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoUtil {

    public static Bitmap createVideoThumbnail(String filePath) {
        Bitmap bitmap        = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The parsed value is unused; a missing or non-numeric duration throws
            // NumberFormatException, an IllegalArgumentException, which leaves bitmap null.
            Long.parseLong(time);
            bitmap = retriever.getFrameAtTime(1000L);
        } catch(IllegalArgumentException e) {
        } catch(RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch(Exception ex) {
            }
        }
        return bitmap;
    }
}
