/*
 * Supplies one row per habit in the given list, each inflated from the icon layout, with its
 * ImageView found once when the holder is made.
 */
package app.dashboard.habits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import vh.Habit;

public class IconAdapter  extends RecyclerView.Adapter<IconAdapter.IconHolder> {

    private DashboardActivity activity;
    /**
     * Not copied; the row count follows the caller's list size each time it is asked.
     */
    private ArrayList<Habit> habits;

    public IconAdapter(ArrayList<Habit> habits, DashboardActivity activity) {
        this.habits = habits;
        this.activity = activity;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_icons, parent, false);

        return new IconHolder(view);
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        Habit habit = habits.get(position);
    }

    class IconHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;

        IconHolder(View view) {
            super(view);

            iconImage = (ImageView) view.findViewById(R.id.imgView);
        }
    }
}
