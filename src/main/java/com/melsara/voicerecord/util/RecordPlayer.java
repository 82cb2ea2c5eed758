/*
 * Drives a playback panel that plays a list of recording paths with one MediaPlayer at a time,
 * showing the track name, a seek bar and the elapsed and total times. setPlaylist fills the list.
 * Then playTrack, playNext or playPrevious releases any current player, creates one for the chosen
 * index and starts it. startPlayback posts a one-second Handler tick that moves the seek bar,
 * which counts milliseconds up to the track duration. Button clicks arrive through the ButterKnife
 * binding set up in the constructor, and release undoes that binding.
 */
package com.melsara.voicerecord.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nvp.util.TimeFormat;
import com.nvp.widget.MarqueeTextView;
import com.melsara.voicerecord.R;

import java.util.ArrayList;

public class RecordPlayer implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener{
    private Context context;
    private View rootView;
    private Unbinder unbinder;
    private Animation slideInAnimation, slideOutAnimation;
    @BindView(R.id.record_name) MarqueeTextView mRecordName;
    @BindView(R.id.hide_player) ImageButton mBtnHidePlayer;
    @BindView(R.id.player_button_previous) ImageButton mBtnPrevious;
    @BindView(R.id.player_button_play_pause) ImageButton mBtnPlayPause;
    @BindView(R.id.player_button_next) ImageButton mBtnNext;
    @BindView(R.id.player_seek_bar) SeekBarCompat mSeekBar;
    @BindView(R.id.record_current) TextView mCurrentTime;
    @BindView(R.id.record_duration) TextView mDurationTime;
    private MediaPlayer mediaPlayer;
    /**
     * The Handler is created on the constructing thread, so ticks run there. Construct the player
     * on the main thread, since the ticks touch views.
     */
    private Handler handler = new Handler();
    // Refreshes the seek bar and current time once per second while playing.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                mCurrentTime.setText(TimeFormat.formatDuration(mediaPlayer.getCurrentPosition(), 1));
                // The tick reposts itself only while a player exists. Pause, stop, completion and
                // a seek-bar drag remove it.
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Full file paths, indexed by currentIndex.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private int currentIndex = 0;

    public RecordPlayer(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        // Binding must come first, because the seek bar field is null until ButterKnife fills it.
        unbinder = ButterKnife.bind(this, this.rootView);
        mSeekBar.setOnSeekBarChangeListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.slide_out_down);
        // The panel stays visible during the slide-out and is set to GONE only when the animation
        // ends, so isPlayerVisible is still true while it slides away.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RecordPlayer.this.rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @OnClick({R.id.hide_player, R.id.player_button_previous, R.id.player_button_play_pause,
            R.id.player_button_next})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.hide_player:
                // Hiding releases the player, so pressing play later does nothing until a track is
                // loaded again.
                stopPlayback();
                setPlayerVisible(false);
                break;
            case R.id.player_button_previous:
                playPrevious();
                break;
            case R.id.player_button_play_pause:
                // After a track completes, the player stays loaded, and start on a completed
                // MediaPlayer plays the track again from the beginning.
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
            case R.id.player_button_next:
                playNext();
                break;
        }
    }

    public void setPlayerVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(slideInAnimation);
        } else {
            rootView.startAnimation(slideOutAnimation);
        }
    }

    public boolean isPlayerVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    // Indices past either end of the playlist wrap around.
    public boolean loadTrackAt(int i) {
        // With three paths, i = 3 becomes 0 and i = -1 becomes 2. The playlist must not be empty,
        // since paths.get would throw. The old player reference is overwritten, so callers release
        // it first, as playNext does. If MediaPlayer.create returns null, mediaPlayer stays null
        // and a toast names the track.
        boolean flag = true;
        if (i >= paths.size()) {
            i = 0;
        } else if (i < 0) {
            i = paths.size() - 1;
        }
        currentIndex = i;
        mediaPlayer = MediaPlayer.create(context, Uri.parse("file://" + paths.get(currentIndex)));
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
        } else {
            flag = false;
            Toast.makeText(
                    context,
                    context.getString(R.string.msg_player_error) + " " + getCurrentTrackName(),
                    Toast.LENGTH_LONG)
                    .show();
        }
        return flag;
    }

    /**
     * A path that is not in the playlist gives indexOf -1, which wraps to the last track.
     */
    public boolean loadTrack(String path) {
        return loadTrackAt(paths.indexOf(path));
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void startPlayback() {
        if (mediaPlayer != null) {
            mBtnPlayPause.setImageResource(R.drawable.ic_player_pause);
            mRecordName.setText(getCurrentTrackName());
            mediaPlayer.start();
            // Removing the tick before posting keeps a single tick chain even when playback is
            // started repeatedly.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    public void playTrack(String path) {
        // A paused or finished track is released before the next one loads.
        stopPlayback();
        if (loadTrack(path)) {
            updateDisplay();
            startPlayback();
        }
    }

    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            mBtnPlayPause.setImageResource(R.drawable.ic_player_play);
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Also used to tear down before another track loads. Afterwards isPlaying is false, and
     * startPlayback, pausePlayback and seekTo do nothing.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void playNext() {
        stopPlayback();
        if (loadTrackAt(currentIndex + 1)) {
            mBtnPlayPause.setImageResource(R.drawable.ic_player_pause);
            updateDisplay();
            startPlayback();
        }
    }

    public void playPrevious() {
        stopPlayback();
        if (loadTrackAt(currentIndex - 1)) {
            mBtnPlayPause.setImageResource(R.drawable.ic_player_pause);
            updateDisplay();
            startPlayback();
        }
    }

    // File name without directory and extension.
    public String getTrackName(int i) {
        // For example, "/dir/take1.mp3" gives "take1".
        String path = paths.get(i);
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }

    public String getCurrentTrackName() {
        return getTrackName(currentIndex);
    }

    /**
     * The paths are copied into the existing list, so later changes to the caller's list don't
     * affect it. currentIndex is kept, so load a track after changing the list.
     */
    public void setPlaylist(ArrayList<String> playlist) {
        paths.clear();
        paths.addAll(playlist);
    }

    private void updateDisplay() {
        // Reads the player directly, so it is called only after a successful load.
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrentTime.setText(TimeFormat.formatDuration(position, 1));
        mDurationTime.setText(TimeFormat.formatDuration(duration, 1));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the full duration as reached. The player is not released, so the play button
        // restarts this track rather than advancing.
        handler.removeCallbacks(progressRunnable);
        mBtnPlayPause.setImageResource(R.drawable.ic_player_play);
        mSeekBar.setProgress(mSeekBar.getMax());
        mCurrentTime.setText(TimeFormat.formatDuration(mediaPlayer.getDuration(), 1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for the progress tick alike, so the time label follows the
        // thumb while dragging.
        if (mediaPlayer != null) {
            mCurrentTime.setText(TimeFormat.formatDuration(progress, 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick so it doesn't pull the thumb back while the user drags.
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            // Releasing the thumb seeks to that point and resumes playback, even if the track was
            // paused before.
            seekTo(seekBar.getProgress());
            startPlayback();
            mBtnPlayPause.setImageResource(R.drawable.ic_player_pause);
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    /**
     * Nulls the bound view fields, so any later call that touches the views throws
     * NullPointerException. Stop playback first and don't reuse this player.
     */
    public void release() {
        unbinder.unbind();
    }
}
