/*
 * Shows completed habits as a plain list of titles: one row per entry in the list given to the
 * constructor, each filled with the title of the habit at its position.
 */
package app.dashboard.habits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import vh.Habit;

public class CompletedHabitAdapter extends RecyclerView.Adapter<CompletedHabitAdapter.CompletedHolder> {

    /**
     * Not copied, so the row count and titles follow the caller's current list contents.
     */
    private ArrayList<Habit> habits;

    public CompletedHabitAdapter(ArrayList<Habit> habits) {
        this.habits = habits;
    }

    @Override
    public CompletedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_dashboard_completed, parent, false);

        return new CompletedHolder(view);
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    @Override
    public void onBindViewHolder(CompletedHolder holder, int position) {
        Habit habit = habits.get(position);
        holder.titleText.setText(habit.getTitle());

    }

    class CompletedHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        CompletedHolder(View view) {
            super(view);

            // Looked up once per holder so each bind only sets text.
            titleText = (TextView) view.findViewById(R.id.txtTitle);
        }
    }
}
