/*
 * Lists rewards the user has already claimed, showing each one's description, points and claim
 * date. Tapping a row sends that row's description, a point label and the reward code to the
 * RewardsFragment listener's showRewardCode method, so the listener must be non-null before any
 * row is tapped.
 */
package app.rewards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.RewardsFragment;

import app.model.HistoryItem;

import java.util.ArrayList;

import app.util.DateUtils;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class RewardsHistoryAdapter extends RecyclerView.Adapter<RewardsHistoryAdapter.HistoryHolder> {
    private ArrayList<HistoryItem> items;
    private DashboardActivity activity;
    private RewardsFragment listener;

    public RewardsHistoryAdapter(ArrayList<HistoryItem> items, DashboardActivity activity, RewardsFragment listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        final HistoryItem item = items.get(position);
        holder.description.setText(item.getDescription());
        holder.pointsDesc.setText("Earn " + AppUtils.formatWholeNumber(item.getPoints()) + " Reward points for you to  claim this reward.");
        holder.points.setText(AppUtils.formatWholeNumber(item.getPoints()));
        // The date shown here is the claim date, not the validity date that the other reward lists
        // show.
        holder.validDate.setText("CLAIMED " + DateUtils.isoToAbbrevDate(item.getClaimedDate()));

        // A new listener is set on every bind and captures the final item, so a recycled row
        // reports the item most recently bound to it, not the item it showed first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row text, the points here are joined as the raw number and do not go
                // through formatWholeNumber.
                listener.showRewardCode(item.getDescription(), item.getPoints() + " Rewards Points", item.getRewardCode());
            }
        });
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_rewards_history, parent, false);
        return new HistoryHolder(v);
    }

    class HistoryHolder extends RecyclerView.ViewHolder {
        TextView points, description, pointsDesc, validDate;

        HistoryHolder(View itemView) {
            super(itemView);
            points = itemView.findViewById(R.id.txtPoints);
            description = itemView.findViewById(R.id.txtDescription);
            pointsDesc = itemView.findViewById(R.id.txtPointsDesc);
            validDate = itemView.findViewById(R.id.txtValidDate);
        }
    }
}
