/*
 * Connects a RecordPlayer to its layout. The constructor looks up each view by id in the given
 * root, casts it to the field's type, assigns it to the field and routes clicks on the four
 * buttons to RecordPlayer.onClick. ButterKnife.bind in the RecordPlayer constructor returns an
 * instance of this class as the Unbinder, and RecordPlayer.release calls unbind on it. The
 * target's annotated fields and onClick must stay non-private, because they are assigned and
 * called directly here.
 */
package com.melsara.voicerecord.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nvp.widget.MarqueeTextView;
import com.melsara.voicerecord.R;

public class RecordPlayer_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private RecordPlayer target;

    /**
     * The four clickable views are kept so unbind can detach the click listeners attached here.
     */
    private View viewHidePlayer;
    private View viewPrevious;
    private View viewPlayPause;
    private View viewNext;

    public RecordPlayer_ViewBinding(final RecordPlayer target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails, quoting the field description, if the id is missing from
        // the layout or the view has another type.
        target.mRecordName = Utils.findRequiredViewAsType(source, R.id.record_name, "field 'mRecordName'", MarqueeTextView.class);
        view = Utils.findRequiredView(source, R.id.hide_player, "field 'mBtnHidePlayer' and method 'onClick'");
        target.mBtnHidePlayer = Utils.castView(view, R.id.hide_player, "field 'mBtnHidePlayer'", ImageButton.class);
        viewHidePlayer = view;
        // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a
        // quick double tap on next does not skip two tracks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.player_button_previous, "field 'mBtnPrevious' and method 'onClick'");
        target.mBtnPrevious = Utils.castView(view, R.id.player_button_previous, "field 'mBtnPrevious'", ImageButton.class);
        viewPrevious = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.player_button_play_pause, "field 'mBtnPlayPause' and method 'onClick'");
        target.mBtnPlayPause = Utils.castView(view, R.id.player_button_play_pause, "field 'mBtnPlayPause'", ImageButton.class);
        viewPlayPause = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.player_button_next, "field 'mBtnNext' and method 'onClick'");
        target.mBtnNext = Utils.castView(view, R.id.player_button_next, "field 'mBtnNext'", ImageButton.class);
        viewNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The seek bar and time labels get no click listener. RecordPlayer attaches its own seek
        // listener after binding.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.player_seek_bar, "field 'mSeekBar'", SeekBarCompat.class);
        target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.record_current, "field 'mCurrentTime'", TextView.class);
        target.mDurationTime = Utils.findRequiredViewAsType(source, R.id.record_duration, "field 'mDurationTime'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordPlayer target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecordName = null;
        target.mBtnHidePlayer = null;
        target.mBtnPrevious = null;
        target.mBtnPlayPause = null;
        target.mBtnNext = null;
        target.mSeekBar = null;
        target.mCurrentTime = null;
        target.mDurationTime = null;

        // Removing the listeners drops the references from the views back to the target.
        viewHidePlayer.setOnClickListener(null);
        viewHidePlayer = null;
        viewPrevious.setOnClickListener(null);
        viewPrevious = null;
        viewPlayPause.setOnClickListener(null);
        viewPlayPause = null;
        viewNext.setOnClickListener(null);
        viewNext = null;
    }
}
