/*
 * Stand-in for app.minimize.com.seek_bar_compat.SeekBarCompat, an outside widget that no registry
 * serves: the player's seek bar, a plain SeekBar that layouts inflate.
 */
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarCompat extends SeekBar {

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
