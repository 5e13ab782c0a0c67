package tones.latchiyam.com.saibaba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // As the launcher does: the manifest's launcher activity for this package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, intent).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startListsTheSongs() {
        ListView list = (ListView) activity.findViewById(R.id.list);
        shadowOf(list).populateItems();
        assertEquals(16, list.getAdapter().getCount());
        assertEquals("Jai", ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        assertEquals("O_saibaba", ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getText().toString());
    }
}
