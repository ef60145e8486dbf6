/*
 * Lists programs with a cached remote image, title and description, and opens screen 61 with the
 * chosen program serialized to JSON when its start text is tapped. The fromDashboard and
 * goBackDashboard flags pass through unchanged in that bundle. hideLast drops the final program
 * from the visible rows.
 */
package app.dashboard.habits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import vh.Program;

public class HabitListAdapter extends RecyclerView.Adapter<HabitListAdapter.HabitListHolder> {

    private DashboardActivity activity;
    private ArrayList<Program> habits;
    /**
     * Built once per adapter and shared by every row; images are cached in memory and on disk, so
     * rebinding a row reuses an image already loaded.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Unboxed in getItemCount and in the click bundle, so none may be null.
     */
    private Boolean hideLast, fromDashboard, goBackDashboard;

    public HabitListAdapter(ArrayList<Program> habits, Boolean fromDashboard, Boolean goBackDashboard,
                            Boolean hideLast, DashboardActivity activity) {
        this.habits = habits;
        this.activity = activity;
        this.hideLast = hideLast;
        this.fromDashboard = fromDashboard;
        this.goBackDashboard = goBackDashboard;
    }

    @Override
    public HabitListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits, parent, false);

        return new HabitListHolder(view);
    }

    @Override
    public void onBindViewHolder(HabitListHolder holder, int position) {
        final Program program = habits.get(position);

        // displayImage loads asynchronously into the row's ImageView.
        ImageLoader.getInstance().displayImage(program.getImage(), holder.habitImage, imageOptions);
        holder.titleText.setText(program.getTitle());
        holder.descriptionText.setText(program.getDescription());

        holder.startHabitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Program itself, not a Habit, is serialized under selectedhabit, so the
                // opened screen receives program fields.
                String habitJson = new Gson().toJson(program);

                Bundle args = new Bundle();
                args.putString("selectedhabit", habitJson);
                args.putBoolean("fromdashboard", fromDashboard);
                args.putBoolean("gobackdashboard", goBackDashboard);

                activity.openScreen(61, args);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With hideLast, 4 programs give 3 rows, so positions stop at 2 and the last program is
        // never bound.
        return hideLast ? habits.size() - 1 : habits.size();
    }

    class HabitListHolder extends RecyclerView.ViewHolder {

        ImageView habitImage;
        TextView titleText, descriptionText, startHabitText;

        HabitListHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.txtTitle);
            startHabitText = (TextView) itemView.findViewById(R.id.txtStartHabit);
            descriptionText = (TextView) itemView.findViewById(R.id.txtDescription);
            habitImage = (ImageView) itemView.findViewById(R.id.imgView);
        }
    }
}
