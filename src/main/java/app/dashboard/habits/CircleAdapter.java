package app.dashboard.habits;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Shows one circle per checkpoint of a habit. Images are handed out in bind order: today's circles
 * first, then done ones.
 */
public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.CircleHolder> {

    private DashboardActivity activity;
    /**
     * doneCount and todayCount decide each row's icon from its position, so a row may bind any
     * number of times. With total 5, today 1 and done 2, row 1 gets today's image and rows 2
     * and 3 the done image.
     */
    private int totalCount, doneCount = 0, todayCount = 0;

    public CircleAdapter(int totalCount, int doneCount, int todayCount, DashboardActivity activity) {
        this.totalCount = totalCount;
        this.doneCount = doneCount;
        this.todayCount = todayCount;
        this.activity = activity;
    }

    @Override
    public CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_circle, parent, false);

        return new CircleHolder(view);
    }

    @Override
    public void onBindViewHolder(CircleHolder viewHolder, int position) {
        // Rows past today's and done circles get the layout's own image back. The third
        // branch is reached only when a counter is negative.
        int today = Math.max(todayCount, 0);
        int done = Math.max(doneCount, 0);
        if (position < today) {
            viewHolder.circleImage.setImageResource(R.drawable.step_today);
        }
        else if (position < today + done) {
            viewHolder.circleImage.setImageResource(R.drawable.step_done);
        }
        else if (doneCount < 0 || todayCount < 0) {
            viewHolder.circleImage.setImageResource(R.drawable.step_pending);
        }
        else {
            viewHolder.circleImage.setImageDrawable(viewHolder.defaultImage);
        }
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    class CircleHolder extends RecyclerView.ViewHolder {

        ImageView circleImage;
        Drawable defaultImage;

        CircleHolder(View view) {
            super(view);

            circleImage = (ImageView) view.findViewById(R.id.imgView);
            defaultImage = circleImage.getDrawable();
        }
    }
}
