/*
 * Reads the checked button id from each of three radio groups in the dialog view and hands them to
 * save. save stores them through AutomaticFragment.saveFpsSettings, turns the overlay on, and asks
 * ServiceManager to rebuild it. The order matters: updateFpsService reads the stored values and
 * the enabled flag, so both must be written before it runs.
 */
package app.booster.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.velnotec.rambooster.MainActivity;
import com.velnotec.rambooster.R;
import com.velnotec.rambooster.RAMBooster;

/**
 * Save in the FPS customisation dialog: stores the checked position, size and colour, turns the
 * overlay on and shows it.
 */
public class FpsSaveClickListener implements DialogInterface.OnClickListener {

    public final MainActivity.AutomaticFragment fragment;
    public final View view;

    public FpsSaveClickListener(MainActivity.AutomaticFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getCheckedRadioButtonId returns -1 for a group with nothing checked, and that value is
        // passed on as it is.
        save(((RadioGroup) view.findViewById(R.id.rg_fps_pos)).getCheckedRadioButtonId(),
                ((RadioGroup) view.findViewById(R.id.rg_fps_size)).getCheckedRadioButtonId(),
                ((RadioGroup) view.findViewById(R.id.rg_fps_color)).getCheckedRadioButtonId());
    }

    public void save(int positionId, int sizeId, int colorId) {
        MainActivity.AutomaticFragment.saveFpsSettings(fragment, positionId, sizeId, colorId);
        RAMBooster app = (RAMBooster) fragment.getActivity().getApplication();
        app.getSettings().setFpsOverlayEnabled(true);
        app.getServiceManager().updateFpsService();
    }
}
