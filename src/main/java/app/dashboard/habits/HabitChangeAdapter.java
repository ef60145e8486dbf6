/*
 * Lists candidate habits with title and short description, each with a choose button that hands
 * the habit's id back to HabitChangeFragment. In change mode the fragment is asked to show its
 * change prompt; otherwise the habit is activated directly. The mode is fixed at construction, so
 * switching it needs a new adapter.
 */
package app.dashboard.habits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.habits.HabitChangeFragment;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import vh.Habit;

public class HabitChangeAdapter extends RecyclerView.Adapter<HabitChangeAdapter.HabitChangeHolder> {

    private DashboardActivity activity;
    private HabitChangeFragment fragment;
    /**
     * Not copied; the row count and bound habits follow the caller's list.
     */
    private ArrayList<Habit> habits;
    /**
     * Unboxed on each click, so it must not be null.
     */
    private Boolean isChangeMode;

    public HabitChangeAdapter(ArrayList<Habit> habits, HabitChangeFragment fragment,
                              Boolean isChangeMode, DashboardActivity activity) {
        this.habits = habits;
        this.activity = activity;
        this.fragment = fragment;
        this.isChangeMode = isChangeMode;
    }

    @Override
    public HabitChangeHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_change, parent, false);

        return new HabitChangeHolder(view);
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    @Override
    public void onBindViewHolder(HabitChangeHolder holder, int position) {
        // Final so the click listener below captures this row's habit.
        final Habit habit = habits.get(position);
        holder.titleText.setText(habit.getTitle());
        holder.descriptionText.setText(habit.getShortDescription());

        // Set on every bind so a recycled row acts on the habit now at its position, not the one
        // it showed before.
        holder.chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeMode) {
                    fragment.showChangeHabitPrompt(habit.getHabitId());
                }
                else {
                    fragment.activateHabit(habit.getHabitId());
                }
            }
        });
    }

    class HabitChangeHolder extends RecyclerView.ViewHolder {

        ImageView habitImage;
        ProgressBar progressBar;
        TextView titleText, descriptionText;
        Button chooseButton;

        HabitChangeHolder(View view) {
            super(view);

            // Views are looked up once per holder so binds only set text and listeners.
            habitImage = (ImageView) view.findViewById(R.id.imgView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            titleText = (TextView) view.findViewById(R.id.txtTitle);
            descriptionText = (TextView) view.findViewById(R.id.txtDescription);
            chooseButton = (Button) view.findViewById(R.id.btnChooseHabit);
        }
    }
}
