package app.dashboard.habits;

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
     * doneCount and todayCount are spent as rows bind, so the icons assume each position binds
     * once, from the first. With total 5, today 1 and done 2, row 1 gets today's image and rows 2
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
        // Once both counters reach zero, the remaining rows keep the layout's own image. The last
        // branch is reached only when a counter is negative.
        if (doneCount == 0 && todayCount == 0) {
            //do nothing
        }
        else {
            if (todayCount > 0) {
                viewHolder.circleImage.setImageResource(2131230808);
                todayCount -= 1;
            }
            else if (doneCount > 0) {
                viewHolder.circleImage.setImageResource(2131230805);
                doneCount -= 1;
            }
            else {
                viewHolder.circleImage.setImageResource(2131230809);
            }
        }
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    class CircleHolder extends RecyclerView.ViewHolder {

        ImageView circleImage;

        CircleHolder(View view) {
            super(view);

            circleImage = (ImageView) view.findViewById(R.id.imgView);
        }
    }
}
