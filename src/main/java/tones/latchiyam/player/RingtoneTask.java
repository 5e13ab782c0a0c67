/*
 * Runs the chosen RingtoneUtils action behind a progress dialog. onPreExecute opens the dialog on
 * the main thread, and doInBackground does the copying and setting. onPostExecute then closes the
 * dialog and, for option 4 only, passes the field to shareAudio. Sharing is therefore attempted
 * only after the copy has returned.
 */
package tones.latchiyam.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.reflect.Field;

/**
 * Runs one option of RingtoneUtils.applyRingtoneAsync off the main thread behind a progress
 * dialog: 1 = ringtone, 2 = notification, 3 = alarm, 4 = share. Other options do nothing.
 */
public class RingtoneTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Field field;
    private final int duration;
    private final int option;
    private final String message;
    private final RingtoneUtils ringtoneUtils = new RingtoneUtils();
    /**
     * Null until onPreExecute assigns it; onPostExecute dismisses it, so it relies on AsyncTask
     * always running onPreExecute first.
     */
    private ProgressDialog dialog;

    public RingtoneTask(Context context, Field field, int duration, int option, String message) {
        this.context = context;
        this.field = field;
        this.duration = duration;
        this.option = option;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        dialog = RingtoneUtils.showProgressDialog(context, message);
    }

    @Override
    protected Void doInBackground(Void... params) {
        switch (option) {
            case 1:
                ringtoneUtils.setAsRingtone(field, context, duration);
                break;
            case 2:
                ringtoneUtils.setAsNotification(field, context, duration);
                break;
            case 3:
                ringtoneUtils.setAsAlarm(field, context, duration);
                break;
            case 4:
                // shareAudio only shares the file named after the field, so it is made here.
                ringtoneUtils.copyRawToFile(field, PlaybackController.getFieldName(field), context);
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        dialog.dismiss();
        // Option 4 waits until here, the main-thread step after doInBackground, so shareAudio runs
        // only once copyRawToFile has returned.
        if (option == 4) {
            ringtoneUtils.shareAudio(field, context);
        }
    }
}
