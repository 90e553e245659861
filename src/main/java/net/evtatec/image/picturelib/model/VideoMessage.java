package net.evtatec.image.picturelib.model;

import android.graphics.Bitmap;

/**
 * One video of the media store: its id, file path, display name, duration in seconds and thumbnail.
 */
public class VideoMessage {

    int id;

    String path;

    String displayName;

    long duration;

    Bitmap bitmap;

    public VideoMessage(int id, String path, String displayName, long duration, Bitmap bitmap) {
        this.id = id;
        this.path = path;
        this.displayName = displayName;
        this.duration = duration;
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
