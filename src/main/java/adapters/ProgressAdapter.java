package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.ChallengeGoal;

/**
 * Lists the weekly goals of the progress dashboard: each activity with this week's value against
 * its target. Tapping a goal opens its weekly progress (screen 67) with the activity and metric.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.GoalViewHolder> {

    private ArrayList<ChallengeGoal> goals;
    private boolean fromChallenge;
    private DashboardActivity activity;

    public ProgressAdapter(ArrayList<ChallengeGoal> goals, boolean fromChallenge, DashboardActivity activity) {
        this.goals = goals;
        this.fromChallenge = fromChallenge;
        this.activity = activity;
    }

    class GoalViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        ProgressBar progressBar;

        GoalViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtTitle);
            valueView = itemView.findViewById(R.id.txtProgress);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public void onBindViewHolder(final GoalViewHolder holder, int position) {
        final ChallengeGoal goal = goals.get(position);

        holder.titleView.setText(goal.getActivity());
        // Same units as the weekly progress screen: minutes for duration, steps, metres as km.
        holder.valueView.setText(format(goal, goal.getValue()) + " / " + format(goal, goal.getTarget()));
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(goal.getTarget() == 0 ? 0 : Math.min(100, goal.getValue() * 100 / goal.getTarget()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", fromChallenge);
                bundle.putString("activity", goal.getActivity());
                bundle.putString("metric", goal.getMetric());
                activity.openScreen(67, bundle);
            }
        });
    }

    private static String format(ChallengeGoal goal, int value) {
        if (goal.getMetric().equalsIgnoreCase("duration")) {
            return value >= 60 ? (value / 60) + " hr " + (value % 60) + " m" : value + " m";
        } else if (goal.getActivity().equalsIgnoreCase("steps")) {
            return value + " steps";
        }
        return new DecimalFormat("#.0").format(value / 1000.0) + " km";
    }

    @Override
    public GoalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_progress_goals, parent, false);
        return new GoalViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }
}
