/*
 * Wraps one MediaPlayer behind a process-wide singleton and turns the reflected fields of
 * Resources.SongIds into raw resource ids, names and durations. play resets and reloads the player
 * for each song; play and setCompletionListener create a player when none exists, while stop
 * releases it and sets it to null, so getCurrentPosition, getDuration, seekTo and togglePlayPause
 * rely on one of those two having run since the last stop.
 */
package tones.latchiyam.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;

import tones.latchiyam.com.saibaba.Resources;

public class PlaybackController {

    private static PlaybackController instance;
    private MediaPlayer player;
    private Field[] fields;

    /**
     * Lazily created and kept in a static field, so the same controller and player outlive
     * activity recreation.
     */
    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public Field[] getFields() {
        if (fields == null) {
            // Fetched once and cached; every later caller gets the same array, so list positions
            // stay consistent.
            fields = Resources.SongIds.class.getFields();
        }
        return fields;
    }


    public static int getTrackDuration(Context context, Field field) {
        MediaPlayer tempMP = MediaPlayer.create(context, getRawId(field));
        int duration = tempMP.getDuration();
        tempMP.release();

        return duration; //duration in ms
    }

    public static String getFieldName(Field field) {
        return field.getName();
    }

    public static String getFieldNameWithSuffix(Field field, String suffix) {
        return field.getName() + suffix;
    }


    public static String capitalize(String input) {
        StringBuilder sb = new StringBuilder(input);
        // Only the first character changes; an empty string throws
        // StringIndexOutOfBoundsException.
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    // Reads the raw resource id stored in the static song field
    public static int getRawId(Field field) {
        int rawId = 0;
        try {
            // The fields are static, so the object passed to getInt is ignored; on
            // IllegalAccessException 0 is returned.
            rawId = field.getInt(field);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return rawId;
    }


    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (player == null) {
            player = new MediaPlayer();
        }
        player.setOnCompletionListener(listener);
    }

    public void play(Field field, Context context) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            // reset returns a used player to idle, which setDataSource requires.
            player.reset();
            final int resId = getRawId(field);

            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The player holds its own reference to the descriptor, so it may be closed once
                // setDataSource has returned or failed.
                afd.close();
            }
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // A fresh player replaces one in a bad state; the requested song is not retried.
            player = new MediaPlayer();
        }

    }


    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    public void seekAndPause(int pos) {
        seekTo(pos);
        player.pause();
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }

    }

    public int togglePlayPause() {
        int resId;
        // Returns the icon for the next action: pausing yields the play icon, starting yields
        // pause.
        if (player.isPlaying()) {
            player.pause();
            resId = android.R.drawable.ic_media_play;
        } else {
            player.start();
            resId = android.R.drawable.ic_media_pause;
        }
        return resId;


    }

    public void stop() {
        player.stop();
        player.release();
        player = null;
    }
}
