/*
 * Passes no dialog view, because onClick is overridden to call save with fixed radio button ids,
 * so the inherited path that reads the groups from the view never runs.
 */
package app.booster.core;

import android.content.DialogInterface;

import com.velnotec.rambooster.MainActivity;
import com.velnotec.rambooster.R;

/**
 * Default in the FPS customisation dialog: stores the default position, size and colour (the
 * first button of each group), turns the overlay on and shows it.
 */
public class FpsDefaultClickListener extends FpsSaveClickListener {

    public FpsDefaultClickListener(MainActivity.AutomaticFragment fragment) {
        super(fragment, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        save(R.id.rb_fps_pos_top_right, R.id.rb_fps_size_small, R.id.rb_fps_color_white);
    }
}
