/*
 * Tests the video picker against a content provider, registered under the media store authority,
 * that returns five fixed rows. The picker is expected to list only some of the rows and to show
 * each duration as mm:ss. It should allow as many picks as max_picture_count. It should finish
 * with the picks as a JSON list in the order they were made, or with RESULT_CANCELED when nothing
 * is picked. The public helpers are also used by the lessons fragment test.
 */
package net.evtatec.image.picturelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import net.evtatec.image.picturelib.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoChooseActivityTest {

    /** Stand-in for the media store's video table: rows by title, as the real one sorts them. */
    public static class Videos extends ContentProvider {
        /**
         * Columns are id, path, display name, duration in milliseconds and title. The tests below
         * expect 60000 and 60999 ms to be kept and 61000 ms to be left out.
         */
        static final Object[][] ROWS = {
                {1, "/sdcard/a.mp4", "a.mp4", 7000, "a"},
                {2, "/sdcard/b.mp4", "b.mp4", 60000, "b"},
                {3, "/sdcard/c.MP4", "c.MP4", 60999, "c"},
                {4, "/sdcard/d.mp4", "d.mp4", 61000, "d"},
                {5, "/sdcard/e.avi", "e.avi", 5000, "e"}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE});
            for (Object[] row : ROWS) c.addRow(row);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void installVideos() {
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Videos.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
    }

    /** Taps the select or unselect frame of the grid's row at position, as the user does. */
    public static void tap(Activity picker, int position) {
        // Idling first lets the grid add its rows. getChildAt counts only the children on screen,
        // so it matches the adapter position only while the grid starts at row 0.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.pi_picture_choose_grid);
        View unselect = grid.getChildAt(position).findViewById(R.id.pi_video_choose_item_unselect);
        (unselect.isShown() ? unselect : grid.getChildAt(position).findViewById(R.id.pi_video_choose_item_select)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    VideoChooseActivity picker;

    @Before
    public void start() {
        installVideos();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChooseActivity.class)
                .putExtra("max_picture_count", 2);
        picker = Robolectric.buildActivity(VideoChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShortMp4sWithDurations() {
        GridView grid = picker.findViewById(R.id.pi_picture_choose_grid);
        // Of the five rows, d.mp4 at 61000 ms and e.avi are left out. c.MP4 stays, so the
        // extension check ignores case.
        assertEquals(3, grid.getAdapter().getCount());
        // 60999 ms shows as 01:00, so partial seconds are cut rather than rounded.
        String[] durations = {"00:07", "01:00", "01:00"};
        for (int i = 0; i < 3; i++) {
            assertEquals(durations[i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_duration)).getText().toString());
        }
        assertEquals(picker.getString(R.string.video_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksUpToTheMaxAndReturnsThemInPickOrder() throws Exception {
        tap(picker, 2);
        tap(picker, 0);
        assertEquals(picker.getString(R.string.ps_video_choose_count, 2), text(R.id.pi_title_text));
        assertEquals(picker.getString(R.string.ps_complete_sure), text(R.id.pi_title_right));
        // A third pick is refused with a toast and changes nothing.
        tap(picker, 1);
        assertEquals(picker.getString(R.string.max_video_count, 2), ShadowToast.getTextOfLatestToast());
        // Unpicking a frees a slot, so b can then be picked.
        tap(picker, 0);
        tap(picker, 1);
        picker.findViewById(R.id.pi_title_right).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        JSONArray list = new JSONArray(shadowOf(picker).getResultIntent().getStringExtra("picture_choose_list"));
        assertEquals(2, list.length());
        // The order follows the picks, c before b, not the grid order. Duration is in whole
        // seconds, with 60999 ms giving 60.
        assertEquals("/sdcard/c.MP4", list.getJSONObject(0).getString("path"));
        assertEquals(60, list.getJSONObject(0).getLong("duration"));
        assertEquals("/sdcard/b.mp4", list.getJSONObject(1).getString("path"));
        assertEquals("video", list.getJSONObject(1).getString("type"));
    }

    @Test
    public void withNothingPickedTheRightButtonJustFinishes() {
        tap(picker, 0);
        // Two taps pick and then unpick row 0, leaving nothing chosen.
        tap(picker, 0);
        assertEquals(picker.getString(R.string.ps_cancel), text(R.id.pi_title_right));
        assertEquals(picker.getString(R.string.ps_video_choose), text(R.id.pi_title_text));
        picker.findViewById(R.id.pi_title_right).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
