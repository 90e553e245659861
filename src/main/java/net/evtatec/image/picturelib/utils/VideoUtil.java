/*
 * Queries the media store for external videos ordered by title. It builds a VideoMessage for each
 * row that lasts at most 60 seconds and whose display name ends in .mp4 or .MP4, with a micro-size
 * thumbnail. getVideos is the public entry, and it calls getVideoThumbnail once for each row it
 * keeps.
 */
package net.evtatec.image.picturelib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import net.evtatec.image.picturelib.model.VideoMessage;

public class VideoUtil {

    private ContentResolver mContentResolver;
    public VideoUtil(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    public List<VideoMessage> getVideos() {
        List<VideoMessage> videos = new ArrayList<VideoMessage>();
        Cursor cursor = null;
        try {
            // No projection or selection is given, so every column of every row comes back, sorted
            // by title.
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Video.Media.TITLE);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            int vid = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String displayName = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            // The column is in milliseconds and integer division truncates, so 60999 ms gives 60
            // and is kept, while 61000 ms gives 61 and is skipped.
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
            if (duration > 60) continue;
            // Only these two exact suffixes pass; ".Mp4" and a row with no name do not. Thumbnails
            // are loaded only for rows that pass both filters.
            if (displayName != null && (displayName.endsWith(".mp4") || displayName.endsWith(".MP4"))) {
            videos.add(new VideoMessage(vid, path, displayName, duration, getVideoThumbnail(vid)));
            }
            }
        }catch (Exception e){
            // Any exception, including a null cursor reaching moveToNext, ends the scan; the list
            // gathered so far is still returned.
            e.printStackTrace();
        }finally {
            // Closes the cursor on both the normal and the exception path.
            if (cursor != null){cursor.close();}
        }

        return videos;
    }

    /**
     * Loads the thumbnail by media row id, with dithering off and the ARGB_8888 colour config.
     */
    private Bitmap getVideoThumbnail(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
    }
}
