/*
 * Runs a one-screen song player over the list that PlaybackController.getFields returns. Tapping a
 * row starts the song through the shared PlaybackController singleton and stores the row index as
 * the tag of the bottom bar; next, previous, set, share and auto-advance read the current song
 * back from that tag. Tapping the bottom bar swaps the list for the player layout and starts a
 * handler loop that refreshes the time labels and seek bar every 100 ms, which back from the
 * player layout and onDestroy remove. Playback interrupted in onPause is restarted in onResume.
 */
package tones.latchiyam.com.saibaba;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.reflect.Field;

import tones.latchiyam.player.PlaybackController;
import tones.latchiyam.player.RingtoneUtils;

public class MainActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {


    TextView songsTitle, startText, endText;
    View listLayout, playerLayout;

    PlaybackController player;
    View bottomView;
    ImageButton playButton, playPauseButton, prevButton, nextButton;
    SeekBar seekBar;
    TextView songTitle;
    RingtoneUtils ringtoneUtils;
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Set only when onPause paused a song that was playing, so onResume restarts only playback it
     * stopped itself.
     */
    Boolean paused = false;
    private Handler handler = new Handler();
    /**
     * Reschedules itself every 100 ms while each step succeeds; an exception, such as one from a
     * player that is not prepared, skips the repost and so ends the loop quietly. Example: 13,000
     * ms into a 65,000 ms song shows 0:13 and 1:05 and sets progress 20.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            try {
                final long total = player.getDuration();
                final long currentPos = player.getCurrentPosition();

                endText.setText(ringtoneUtils.formatTime(total));
                startText.setText(ringtoneUtils.formatTime(currentPos));

                int progress = ringtoneUtils.calculateProgress(currentPos, total);
                seekBar.setProgress(progress);
                handler.postDelayed(this, 100);
            } catch (IllegalStateException e) {
            } catch (Exception e) {
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, this.getString(R.string.app_id), true);
        StartAppAd.showSplash(this, savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        player = PlaybackController.getInstance();
        ringtoneUtils = new RingtoneUtils();
        ListView listView = (ListView) findViewById(R.id.list);
        playButton = (ImageButton) findViewById(R.id.play);
        songTitle = (TextView) findViewById(R.id.songtitle);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.prev);
        songsTitle = (TextView) findViewById(R.id.songs_title);
        startText = (TextView) findViewById(R.id.startText);
        endText = (TextView) findViewById(R.id.endText);
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        listLayout = findViewById(R.id.list_layout);
        playerLayout = findViewById(R.id.player_layout);

        // Passing this activity as the listener makes each row's popup button call onClick below,
        // with the row's song stored in the button's tag.
        SongAdapter adapter = new SongAdapter(this, player.getFields(), this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Field song = (Field) parent.getAdapter().getItem(position);
                // bottomView is assigned further down in onCreate; row clicks only arrive after
                // onCreate has returned, so it is set by then.
                bottomView.setVisibility(View.VISIBLE);
                player.play(song, MainActivity.this);
                // showSongInfo stores position in the bottom bar's tag, which every later
                // current-index lookup reads.
                showSongInfo(song, position);
            }
        });
        // Both play buttons toggle the same player and get the same returned icon, so the list bar
        // and the player screen stay in step.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resId = player.togglePlayPause();
                playButton.setImageResource(resId);
                playPauseButton.setImageResource(resId);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resId = player.togglePlayPause();
                playButton.setImageResource(resId);
                playPauseButton.setImageResource(resId);
            }
        });
        bottomView = findViewById(R.id.bootom_view);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listLayout.setVisibility(View.GONE);
                playerLayout.setVisibility(View.VISIBLE);
                scheduleProgressUpdate();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getFieldAt throws past the last song, which this catch turns into a toast;
                    // with the 16 songs of SongIds, pressing next on index 15 asks for index 16
                    // and shows it.
                    int nextIndex = getCurrentIndex() + 1;
                    Field song = getFieldAt(nextIndex);
                    playSong(song, nextIndex);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "End of the list", Toast.LENGTH_LONG).show();
                }


            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int previousIndex = getCurrentIndex() - 1;
                    Field song = getFieldAt(previousIndex);
                    playSong(song, previousIndex);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "First song of the list", Toast.LENGTH_LONG).show();
                }


            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Stopping the loop while the user drags keeps the 100 ms refresh from moving the
            // thumb under the finger.
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(progressUpdater);

                int totalDuration = player.getDuration();
                // The seek target is truncated to whole seconds: progress 50 on a 65,000 ms song
                // gives 32 s and seeks to 32,000 ms.
                int currentPosition = ringtoneUtils.calculateSeekPosition(seekBar.getProgress(), totalDuration);
                player.seekTo(currentPosition);
                scheduleProgressUpdate();

            }
        });

        ImageButton set = (ImageButton) findViewById(R.id.set);
        ImageButton share = (ImageButton) findViewById(R.id.share);


        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Field song = getFieldAt(getCurrentIndex());
                    RingtoneUtils.showPopupMenu(view, song, ringtoneUtils, MainActivity.this);
                } catch (Exception e) {
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Field song = getFieldAt(getCurrentIndex());
                    int duration = PlaybackController.getTrackDuration(MainActivity.this, song);
                    // Option 4 is outside the values 0 to 3 that the popup menu produces; the
                    // duration is measured by a temporary MediaPlayer that getTrackDuration
                    // creates and releases.
                    ringtoneUtils.applyRingtoneAsync(MainActivity.this, song, duration, 4, "Loading");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        // Back from the player screen only returns to the list and stops the refresh loop; only
        // back from the list informs the ad SDK and leaves the activity.
        if (playerLayout.getVisibility() == View.VISIBLE) {
            playerLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressUpdater);
        } else {
            startAppAd.onBackPressed();
            super.onBackPressed();
        }
    }


    /**
     * Valid indexes run from 0 to length - 1; anything else throws a bare Exception, which callers
     * use to detect the ends of the list.
     */
    private Field getFieldAt(int index) throws Exception {
        if (index < 0 || player.getFields().length - 1 < index) {
            throw new Exception();
        }
        return player.getFields()[index];
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            player.seekAndPause(player.getCurrentPosition());
            paused = true;
        }
    }

    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume; setCompletionListener also creates a MediaPlayer when the
        // controller has none, as after stop in onDestroy.
        player.setCompletionListener(this);
        if (paused) {
            paused = false;
            // paused guarantees the player was paused here, so this toggle takes the start branch.
            player.togglePlayPause();
        }
    }


    private void showSongInfo(Field song, int position) {
        bottomView.setTag(position);
        songsTitle.setText(PlaybackController.capitalize(PlaybackController.getFieldName(song)));
        int resId;
        if (player.isPlaying()) {
            resId = android.R.drawable.ic_media_pause;
        } else {
            resId = android.R.drawable.ic_media_play;
        }
        playButton.setImageResource(resId);
        playPauseButton.setImageResource(resId);
        songTitle.setText(PlaybackController.capitalize(PlaybackController.getFieldName(song)));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressUpdater);
        player.stop();
    }

    private void playSong(Field field, int position) {
        player.play(field, this);
        showSongInfo(field, position);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        scheduleProgressUpdate();
    }

    /**
     * Unboxes the tag set by showSongInfo; before any song has been picked the tag is null and
     * this throws NullPointerException, which callers catch.
     */
    private int getCurrentIndex() {
        return (Integer) bottomView.getTag();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            int currentIndex = getCurrentIndex();
            Field song = getFieldAt(currentIndex + 1);

            playSong(song, currentIndex + 1);
        } catch (Exception e) {
            Field song = player.getFields()[0];
            playSong(song, 0);
        }


    }

    @Override
    public void onClick(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Field field = (Field) view.getTag();
                RingtoneUtils.showPopupMenu(view, field, new RingtoneUtils(), MainActivity.this);
            }
        });

    }
}
