/*
 * Checks RingtoneUtils' arithmetic in whole seconds and its raw-resource copy without any
 * activity. Times drop leftover milliseconds, progress is a truncated percentage of whole seconds,
 * and copying never overwrites a file that already exists.
 */
package tones.latchiyam.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import tones.latchiyam.com.saibaba.Resources;

@RunWith(RobolectricTestRunner.class)
public class RingtoneUtilsTest {
    private final RingtoneUtils utils = new RingtoneUtils();

    @Test
    public void formatTimePadsSecondsAndShowsHoursOnlyWhenThereAreAny() {
        assertEquals("1:05", utils.formatTime(65000));
        // 75999 ms truncates to 75 s, which is 1:15. 3725000 ms is 3725 s, or 1 h 2 min 5 s, and
        // only the seconds are padded.
        assertEquals("1:15", utils.formatTime(75999));
        assertEquals("1:2:05", utils.formatTime(3725000));
    }

    @Test
    public void progressAndSeekPositionWorkInWholeSeconds() {
        // 61 s of 123 s is 49.6 %, kept as 49. Half of 125 s is 62.5 s, kept as 62 s, which is
        // 62000 ms.
        assertEquals(49, utils.calculateProgress(61900, 123400));
        assertEquals(62000, utils.calculateSeekPosition(50, 125400));
    }

    @Test
    public void copyRawToFileCopiesTheSongOnceAndKeepsAnExistingFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field song = Resources.SongIds.class.getField("jai");
        File file = new File(utils.getOutputPath("jai_ring", context));
        utils.copyRawToFile(song, "jai_ring", context);
        assertEquals(context.getResources().openRawResourceFd(Resources.SongIds.jai).getLength(), file.length());
        // Overwriting the copy and then copying again shows that an existing file is left as it
        // is, not refreshed from the resource.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("kept");
        }
        utils.copyRawToFile(song, "jai_ring", context);
        assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
    }
}
