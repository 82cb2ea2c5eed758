/*
 * Drives the gallery's player panel under Robolectric. A tap on a row starts playback and shows
 * the panel. The panel's buttons, seek bar and audio focus listener then act on the RecordPlayer
 * that the gallery holds. The private recordPlayer field and its MediaPlayer are read by
 * reflection to check the playing state, the position and the release of a player.
 */
package com.melsara.voicerecord.util;

import static com.melsara.voicerecord.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsara.voicerecord.R;
import com.melsara.voicerecord.activity.RecordGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static RecordPlayer player(RecordGallery gallery) throws Exception {
        Field field = RecordGallery.class.getDeclaredField("recordPlayer");
        field.setAccessible(true);
        return (RecordPlayer) field.get(gallery);
    }

    private static String playing(RecordGallery gallery) {
        return ((TextView) gallery.findViewById(R.id.media_player).findViewById(R.id.record_name)).getText().toString();
    }

    @Test
    public void playsPausesWrapsSeeksHidesAndPausesOnFocusLoss() throws Exception {
        long now = System.currentTimeMillis();
        String first = recording("first.mp3", 1000, now);
        recording("second.mp3", 1000, now - 1000);
        recording("third.mp3", 1000, now - 2000);
        RecordGallery gallery = gallery();
        View player = gallery.findViewById(R.id.media_player);

        click(row(gallery, first));
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("first", playing(gallery));
        assertTrue(player(gallery).isPlaying());

        click(gallery, R.id.player_button_play_pause);
        assertFalse(player(gallery).isPlaying());
        click(gallery, R.id.player_button_play_pause);
        assertTrue(player(gallery).isPlaying());

        click(gallery, R.id.player_button_previous);
        // Previous from the first track gives third, and next from third gives first, so the track
        // list wraps at both ends.
        assertEquals("third", playing(gallery));
        click(gallery, R.id.player_button_next);
        assertEquals("first", playing(gallery));

        SeekBar seekBar = gallery.findViewById(R.id.player_seek_bar);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seekBar).getOnSeekBarChangeListener();
        seeking.onStartTrackingTouch(seekBar);
        // Progress is in milliseconds here: seeking to 3000 puts the position between 3000 and
        // 3500, and playback goes on.
        seekBar.setProgress(3000);
        seeking.onStopTrackingTouch(seekBar);
        idle();
        assertTrue(player(gallery).isPlaying());
        assertTrue(mediaPlayer(gallery).getCurrentPosition() >= 3000 && mediaPlayer(gallery).getCurrentPosition() < 3500);

        AudioManager audio = (AudioManager) gallery.getSystemService(Context.AUDIO_SERVICE);
        // A transient loss of audio focus pauses playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player(gallery).isPlaying());
        // Playing another track releases the paused one.
        MediaPlayer paused = mediaPlayer(gallery);
        click(row(gallery, first));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

        click(gallery, R.id.hide_player);
        idle();
        // Hiding the panel sets it to GONE once the main looper has run.
        assertEquals(View.GONE, player.getVisibility());
    }

    /**
     * Reads the RecordPlayer's current MediaPlayer; the test saves the old instance before tapping
     * a row because the tap releases it and the field then refers to another player.
     */
    private static MediaPlayer mediaPlayer(RecordGallery gallery) throws Exception {
        Field field = RecordPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(player(gallery));
    }
}
