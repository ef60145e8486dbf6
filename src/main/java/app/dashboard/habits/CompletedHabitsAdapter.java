/*
 * Shows a list of completed habit plans, one row each with a title and an image, and passes a tap
 * on a row to the dashboard activity. onCreateViewHolder inflates a row, and its holder looks up
 * the two views once. onBindViewHolder fills them from the plan at that position. A tap turns the
 * whole plan into JSON with Gson and hands it to the activity's openScreen with 62, in a Bundle
 * together with the two flags given to the constructor.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import vh.Program;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CompletedHabitsAdapter extends RecyclerView.Adapter<CompletedHabitsAdapter.CompletedHabitViewHolder> {
    private ArrayList<Program> habitPlans;
    private DashboardActivity activity;
    private Boolean fromDashboard, goBackDashboard;

    public CompletedHabitsAdapter(ArrayList<Program> habitPlans, Boolean fromDashboard, Boolean goBackDashboard, DashboardActivity activity) {
        this.habitPlans = habitPlans;
        this.activity = activity;
        this.fromDashboard = fromDashboard;
        this.goBackDashboard = goBackDashboard;
    }

    /**
     * Field initializers run before the constructor body, whatever their place in the source, so
     * these options exist by the first bind. They keep loaded images in the memory and disk
     * caches, so a row that scrolls back into view can be shown without downloading its image
     * again.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public void onBindViewHolder(final CompletedHabitViewHolder holder, int position) {
        final Program plan = habitPlans.get(position);
        try {
            ImageLoader.getInstance().displayImage(plan.getImage(), holder.image, imageOptions);
        } catch (Exception e) {
        }

        holder.title.setText(plan.getTitle());

        // Each bind replaces the listener, so the click always sends the plan from this holder's
        // latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson jsonHelper = new Gson();
                String planJson = jsonHelper.toJson(plan);

                Bundle bundle = new Bundle();
                bundle.putString("selectedhabit", planJson);
                bundle.putBoolean("fromdashboard", fromDashboard);
                bundle.putBoolean("gobackdashboard", goBackDashboard);

                activity.openScreen(62, bundle);
            }
        });
    }

    @Override
    public CompletedHabitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_completed, parent, false);
        CompletedHabitViewHolder myViewHolder = new CompletedHabitViewHolder(v);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return habitPlans.size();
    }

    /**
     * Holds the row's title and image views, found once when the row is inflated and then reused
     * on every rebind.
     */
    class CompletedHabitViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        CompletedHabitViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txtTitle);
            image = itemView.findViewById(R.id.imgView);
        }
    }


}
