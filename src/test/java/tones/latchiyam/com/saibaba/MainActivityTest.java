/*
 * Robolectric tests that start MainActivity from the manifest's launcher intent and click its
 * views, list rows and popup items. They step the main looper's clock and check views, toasts and
 * the PlaybackController singleton the activity also uses. They also check files under external
 * storage and rows in MediaStoreStandIn. Tests that start a RingtoneTask first make AsyncTask run
 * its background work in place. finishTask then idles the looper so the task's end runs and its
 * dialog closes.
 */
package tones.latchiyam.com.saibaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tones.latchiyam.player.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int PLAY = android.R.drawable.ic_media_play;
    private static final int PAUSE = android.R.drawable.ic_media_pause;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The same singleton the activity drives, so its state is read directly instead of through the
     * views.
     */
    private final PlaybackController player = PlaybackController.getInstance();

    @Before
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // Every song lasts 1:05 here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        // As the launcher does: the manifest's launcher activity for this package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast is unchecked because of erasure. A launcher that is not a MainActivity would
        // fail only where controller.get() is assigned below.
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so every test begins with
        // the list showing.
        controller = Robolectric.buildActivity(launcher, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // The last test destroys the activity itself, so only an activity still alive is torn down
        // here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTheToolbarAndListsTheSongs() {
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("", bar.getTitle());
        // Sixteen songs, so rows run from 0 to 15 and row 15 is the last one that next and the
        // auto-advance tests rely on.
        assertEquals(16, ((ListView) view(R.id.list)).getAdapter().getCount());
        assertEquals("Jai", ((TextView) row(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("O_saibaba", ((TextView) row(1).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void tappingARowPlaysItInTheBottomBar() {
        playRow(0);
        assertEquals(View.VISIBLE, view(R.id.bootom_view).getVisibility());
        assertEquals("Jai", text(R.id.songtitle));
        assertEquals(PAUSE, icon(R.id.play));
        assertTrue(player.isPlaying());
    }

    @Test
    public void bothPlayButtonsToggleTheOnePlayer() {
        playRow(0);
        view(R.id.play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(PLAY, icon(R.id.play));
        assertEquals(PLAY, icon(R.id.play_pause));
        view(R.id.play_pause).performClick();
        assertTrue(player.isPlaying());
        assertEquals(PAUSE, icon(R.id.play));
        assertEquals(PAUSE, icon(R.id.play_pause));
    }

    @Test
    public void theFullPlayerShowsTheTimesWhileItShows() {
        playRow(0);
        view(R.id.bootom_view).performClick();
        assertEquals(View.GONE, view(R.id.list_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.player_layout).getVisibility());
        assertEquals("Jai", text(R.id.songs_title));
        // At 1100 ms the position is 1 s of 65 s: 1 * 100 / 65 = 1.5, kept as 1. After another
        // 1000 ms it is 2 s: 2 * 100 / 65 = 3.07, kept as 3.
        idle(1100);
        assertEquals("0:01", text(R.id.startText));
        assertEquals("1:05", text(R.id.endText));
        assertEquals(1, ((SeekBar) view(R.id.seekBar1)).getProgress());
        idle(1000);
        assertEquals("0:02", text(R.id.startText));
        assertEquals(3, ((SeekBar) view(R.id.seekBar1)).getProgress());
    }

    @Test
    public void draggingTheSeekBarMovesPlaybackToAWholeSecond() {
        playRow(0);
        view(R.id.bootom_view).performClick();
        SeekBar seekBar = (SeekBar) view(R.id.seekBar1);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand and the
        // looper idled to run what it posts. Progress 50 of 65 s gives 32.5 s, truncated to 32 s,
        // which is 32000 ms.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32000, player.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        // Next on the last row and prev on the first only show a toast and keep the song. Prev
        // from 15 then gives row 14, and next from 0 gives row 1.
        playRow(15);
        view(R.id.next).performClick();
        assertEquals("End of the list", ShadowToast.getTextOfLatestToast());
        view(R.id.prev).performClick();
        assertEquals("Sainath_tere_hajaro", text(R.id.songs_title));
        playRow(0);
        view(R.id.prev).performClick();
        assertEquals("First song of the list", ShadowToast.getTextOfLatestToast());
        view(R.id.next).performClick();
        assertEquals("O_saibaba", text(R.id.songs_title));
        assertTrue(player.isPlaying());
    }

    @Test
    public void aFinishedSongMovesOnAndTheLastWrapsToTheFirst() {
        playRow(14);
        // 66000 ms is one second past each 65000 ms song, so completion fires. Completion advances
        // from 14 to 15, then wraps from 15 to 0, unlike the next button.
        idle(66000);
        assertEquals("Sharan_tihare_hum", text(R.id.songs_title));
        idle(66000);
        assertEquals("Jai", text(R.id.songs_title));
        assertTrue(player.isPlaying());
    }

    @Test
    public void backAndHomeLeaveThePlayerThenBackCloses() {
        playRow(0);
        view(R.id.bootom_view).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.player_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.list_layout).getVisibility());
        view(R.id.bootom_view).performClick();
        // The up button returns to the list like back does but does not finish. Only back pressed
        // while the list shows finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, view(R.id.list_layout).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRowMenuSetsRingtoneNotificationAndAlarm() {
        // Registered under the "media" authority, which MediaStore uses, so the app's inserts land
        // in this provider.
        MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        String[] suffixes = {"_ring", "_noti", "_alarm"};
        String[] defaults = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        // Popup items 0, 1 and 2 are ringtone, notification and alarm, each writing the song's
        // file with its own suffix.
        for (int item = 0; item < 3; item++) {
            choose(row(1).findViewById(R.id.button_popup), item);
            File file = songFile("o_saibaba" + suffixes[item]);
            assertTrue(file.exists());
            Uri uri = Uri.parse(Settings.System.getString(activity.getContentResolver(), defaults[item]));
            // The setting holds the Uri that insert returned, whose id is the row's index; the
            // first insert gives id 0, which is rows.get(0).
            ContentValues row = media.rows.get((int) ContentUris.parseId(uri));
            assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        }
    }

    @Test
    public void theSetButtonOffersTheMenuOnceASongWasChosen() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Before any song is chosen the set button opens no popup. Item 2 after choosing row 3 is
        // the alarm.
        view(R.id.set).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        playRow(3);
        view(R.id.bootom_view).performClick();
        choose(view(R.id.set), 2);
        assertTrue(songFile("sai_baba_taarif_alarm").exists());
    }

    @Test
    public void shareCopiesTheSongAndOpensTheChooser() {
        // The task's background work runs at execute on this thread. onPostExecute is still posted
        // to the main looper, so the dialog shows until finishTask idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        playRow(0);
        view(R.id.bootom_view).performClick();
        view(R.id.share).performClick();
        finishTask();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share audio using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The shared stream is a file Uri to the copy that the task made before the chooser
        // opened.
        assertEquals(Uri.fromFile(songFile("jai")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(songFile("jai").exists());
    }

    @Test
    public void leavingPausesAndComingBackPlaysOnlyWhatWasPlaying() throws Exception {
        playRow(0);
        // Pausing the activity pauses playback, and resuming plays again only if a song was
        // playing at the pause. After the user paused with the play button, pause and resume leave
        // it paused.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());
        view(R.id.play).performClick();
        controller.pause().resume();
        assertFalse(player.isPlaying());
        // PlaybackController's MediaPlayer is private, so it is read by reflection to check that
        // destroying the activity released it, which leaves the shadow in END.
        Field field = PlaybackController.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(player);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares the resource id the drawable was created from with the platform play and pause
        // ids.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private View row(int position) {
        ListView list = (ListView) view(R.id.list);
        // The list has no child views until populated, so without this getChildAt would return
        // null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private void playRow(int position) {
        ListView list = (ListView) view(R.id.list);
        // Clicks by position with no row view, which is all the activity's item listener is given
        // here.
        list.performItemClick(null, position, position);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File songFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/" + name);
    }

    /** Opens the popup from the given button and picks one of its items. */
    private void choose(View button, int item) {
        // Set before each click because the popup's choice starts a task that must run in place
        // for finishTask.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest popup is read, so one must have been shown by the click and idle above.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
        finishTask();
    }

    /** The task ran in place; its dialog shows "Loading" until the main looper runs its end. */
    private void finishTask() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf((ProgressDialog) dialog).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Stands in for the device's media store: keeps inserted rows, deletes by the where's column
     * and answers each row's mime type.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * A row's index is its id. Deleted rows are set to null instead of removed so later ids
         * still match their indexes.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // The column is the text before the first '=' in where, so "_data=?" gives "_data". A
            // where without '=' makes substring throw, and only args[0] is compared.
            String column = where.substring(0, where.indexOf('='));
            int count = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) != null && args[0].equals(rows.get(i).getAsString(column))) {
                    rows.set(i, null);
                    count++;
                }
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
