/*
 * Binds a list of AppEntry objects to RecyclerView tiles and leaves the meaning of each tile's
 * check box to a Check supplied by the owner. onCreateViewHolder inflates app_item into a Tile.
 * onBindViewHolder fills the tile from the entry at that position and wires two listeners. Every
 * change to the box goes to Check.setChecked, so the owner decides where it is saved. This holds
 * whether the user taps the box itself or taps the tile, which toggles the box. The list is kept
 * by reference as given, and getItemCount follows its current size.
 */
package app.booster.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotec.rambooster.R;

import java.util.List;

/**
 * Shows apps as tiles with icon, name and a check box, for the grid and for the game and whitelist
 * lists. What the check means comes from a Check; tapping a tile toggles it.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Tile> {

    /** What a tile's check box stands for, and where a change is saved. */
    public interface Check {
        boolean isChecked(AppEntry app);

        void setChecked(AppEntry app, boolean checked);
    }

    public static class Tile extends RecyclerView.ViewHolder {
        public final ImageView icon;
        /**
         * The check box also serves as the label: its text is the app's name.
         */
        public final CheckBox name;

        public Tile(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
        }
    }

    public final List<AppEntry> apps;
    public final Check check;

    public AppAdapter(List<AppEntry> apps, Check check) {
        this.apps = apps;
        this.check = check;
    }

    @Override
    public Tile onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Tile(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Tile tile, int position) {
        final AppEntry app = apps.get(position);
        tile.icon.setImageDrawable(app.icon);
        // Tiles are recycled, so the previous entry's listener is cleared first; otherwise the
        // setChecked below would report this entry's stored state to the old entry's callback and
        // save it under the wrong app.
        tile.name.setOnCheckedChangeListener(null);
        tile.name.setText(app.name);
        tile.name.setChecked(check.isChecked(app));
        // the placeholder entry, shown when there are no apps, has nothing to check
        tile.name.setVisibility(app.packageName.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        tile.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                check.setChecked(app, checked);
            }
        });
        tile.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling fires the check-change listener set just above, so a tap anywhere on
                // the tile saves exactly as a tap on the box does.
                tile.name.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
