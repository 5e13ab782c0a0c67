/*
 * Supplies the time and seek-bar arithmetic for the player screen and turns a song into a system
 * sound. Each setAs method copies the raw song to a role-suffixed file in an app-named folder on
 * external storage, replaces any MediaStore row for that path with a new one flagged for its role,
 * and makes the inserted URI the default ringtone, notification or alarm. showPopupMenu maps a
 * menu choice to an option number and hands it, with the song's measured duration, to
 * applyRingtoneAsync, which runs a RingtoneTask.
 */
package tones.latchiyam.player;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import tones.latchiyam.com.saibaba.R;

public class RingtoneUtils {
    /**
     * Drops milliseconds below a second and shows hours only when there is at least one, leaving
     * minutes unpadded: 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes, 5 seconds and the text
     * 1:2:05.
     */
    public String formatTime(long millis) {
        String output = "";
        long seconds = millis / 1000;
        long secs = seconds % 60;
        long minutes = seconds / 60;
        long mins = minutes % 60;
        long hrs = minutes / 60;

        if (hrs > 0) {
            output = hrs + ":";
        }
        output += mins + ":";

        if (secs < 10) {
            output += "0";
        }
        output += secs;

        return output;
    }

    public int calculateProgress(long millCurr, long total) {

        Double percent = 0.0;

        // Both values are cut to whole seconds before dividing, so 13,500 of 65,000 ms still gives
        // 13/65 and progress 20; a total under 1000 ms divides 0 by 0, and the NaN turns into 0
        // through intValue.
        long currentSeconds = millCurr / 1000;
        long totalSeconds = total / 1000;

        percent = (((double) currentSeconds / totalSeconds) * 100);

        return percent.intValue();
    }

    public int calculateSeekPosition(int progress, int duration) {
        int position = 0;
        // The inverse of calculateProgress, also at whole-second precision: progress 50 of 65,000
        // ms takes 65 s, half is 32.5, truncated to 32, giving 32,000 ms.
        duration = duration / 1000;
        double part = duration * (progress / 100.0);
        position = ((int) part) * 1000;
        return position;
    }

    /**
     * Copies only when the target file is absent, so an existing file is kept as is. Copy errors
     * are logged and the partial file is removed.
     */
    public void copyRawToFile(Field field, String fileName, Context context) {
        String outPath = getOutputPath(fileName, context);
        if (!(new File(outPath)).exists()) {
            final int resId = PlaybackController.getRawId(field);

            // Try-with-resources closes both streams before the catch runs, so the partial file
            // can be deleted there.
            try (InputStream inputStream = context.getResources().openRawResource(resId);
                 OutputStream outputStream = new FileOutputStream(outPath)) {
                copyStream(inputStream, outputStream);
                outputStream.flush();


            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + fileName, e);
                new File(outPath).delete();
            }
        }

    }

    /**
     * Copies in 1 KB chunks until read returns -1; the streams stay open, as closing belongs to
     * the caller.
     */
    public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Creates the folder as a side effect, named by the app_name string; the file name gets no
     * extension, so a ringtone copy of sai_ram is just sai_ram_ring.
     */
    public String getOutputPath(String fileName, Context context) {

        final String internalPath = Environment.getExternalStorageDirectory().getPath();
        final File outputDir = new File(internalPath, context.getString(R.string.app_name));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        return outputDir.getAbsolutePath() + "/" + fileName;
    }

    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(true);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This second call overrides the first, so the dialog cannot be cancelled.
        dialog.setCancelable(false);

        dialog.show();
        return dialog;
    }


    public void setAsNotification(Field field, Context context, int duration) {

        // Each role uses its own suffix, so ringtone, notification and alarm copies of one song
        // are separate files that never overwrite each other.
        String fileName = PlaybackController.getFieldNameWithSuffix(field, "_noti");

        String outPath = getOutputPath(fileName, context);

        if (!(new File(outPath)).exists()) {
            copyRawToFile(field, fileName, context);
        }

        // Checked again because copyRawToFile deletes the file when copying fails, in which case
        // nothing is registered.
        if (new File(outPath).exists()) {
            File outFile = new File(outPath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outFile.getName() + "_noti");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration);


            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());

            // Removing any row for this path first means setting the same song twice leaves one
            // MediaStore entry, not two.
            deleteMediaRow(context, outFile.getAbsolutePath(), uri);

            Uri newUri = context.getContentResolver().insert(uri, values);
            // setActualDefaultRingtoneUri writes system settings, so it needs the app to hold
            // permission to modify them.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        }

    }


    public void deleteMediaRow(Context context, String savePath, Uri outUri) {
        // Matches rows whose DATA column equals the given path; the logged count is 0 when none
        // existed.
        int row = context.getContentResolver().delete(outUri, MediaStore.MediaColumns.DATA + "=?", new String[]{savePath});

        Log.i("toneapp", "deleted row = " + row);
    }

    public void setAsRingtone(Field field, Context context, int duration) {

        // Same steps as setAsNotification, with the _ring suffix, the ringtone flag set and the
        // default ringtone replaced.
        String fileName = PlaybackController.getFieldNameWithSuffix(field, "_ring");

        String outPath = getOutputPath(fileName, context);

        if (!(new File(outPath)).exists()) {
            copyRawToFile(field, fileName, context);
        }

        if (new File(outPath).exists()) {
            File outFile = new File(outPath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outFile.getName() + "_ring");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));

            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration);


            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());

            deleteMediaRow(context, outFile.getAbsolutePath(), uri);

            Uri newUri = context.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        }

    }

    public void setAsAlarm(Field field, Context context, int duration) {

        // Same steps again with the _alarm suffix, only IS_ALARM true, and the default alarm
        // replaced.
        String fileName = PlaybackController.getFieldNameWithSuffix(field, "_alarm");

        String outPath = getOutputPath(fileName, context);

        if (!(new File(outPath)).exists()) {
            copyRawToFile(field, fileName, context);
        }

        if (new File(outPath).exists()) {
            File outFile = new File(outPath);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, outFile.getName() + "_alarm");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, context.getString(R.string.app_name));

            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            values.put(MediaStore.Audio.AudioColumns.DURATION, duration);


            Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());

            deleteMediaRow(context, outFile.getAbsolutePath(), uri);

            Uri newUri = context.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);

        }

    }

    public void shareAudio(Field field, Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // Looks for a file named by the bare field name with no role suffix; if it is absent,
            // no chooser opens and nothing is reported.
            String outPath = this.getOutputPath(PlaybackController.getFieldName(field), context);
            File outFile = new File(outPath);


            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outFile));
            share.setType("audio/*");

            if (outFile.exists())
                context.startActivity(Intent.createChooser(share,
                        "Share audio using"));

        } catch (Exception e) {
            Log.e("share", e.getMessage(), e);
        }
    }

    public void applyRingtoneAsync(Context context, Field field, int duration, int option, String message) {
        new RingtoneTask(context, field, duration, option, message).execute();
    }

    /**
     * Shared by the list rows and the player screen's set button; the field and RingtoneUtils
     * passed in are used only when an item is tapped.
     */
    public static void showPopupMenu(View view, final Field field, final RingtoneUtils ringtoneUtils, final Context context) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 1 = ringtone, 2 = notification, 3 = alarm
                int option = 0;
                // An item outside the three cases leaves option at 0.
                switch (item.getItemId()) {
                    case R.id.ring:
                        option = 1;
                        break;
                    case R.id.noti:
                        option = 2;
                        break;

                    case R.id.alarm:
                        option = 3;
                        break;
                }

                // The duration is measured before the task starts, by preparing a temporary player
                // on the calling thread.
                int duration = PlaybackController.getTrackDuration(context, field);
                ringtoneUtils.applyRingtoneAsync(context, field, duration, option, "Loading");
                return true;
            }

        });

        popup.show();
    }
}
