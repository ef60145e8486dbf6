/*
 * Lists rewards the user can redeem; each row shows the description, the cost in points and the
 * expiry date. Tapping a row sends the reward's id, code, description and raw point count to the
 * RewardsFragment listener's showRedeemConfirm method. Nothing is redeemed inside this adapter; it
 * only forwards those values, so the listener must be non-null before any row is tapped.
 */
package app.rewards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.RewardsFragment;

import app.model.RewardItem;

import java.util.ArrayList;

import app.util.DateUtils;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class RewardsRedeemAdapter extends RecyclerView.Adapter<RewardsRedeemAdapter.RedeemHolder> {
    private ArrayList<RewardItem> items;
    private DashboardActivity activity;
    private RewardsFragment listener;

    public RewardsRedeemAdapter(ArrayList<RewardItem> items, DashboardActivity activity, RewardsFragment listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RedeemHolder holder, int position) {
        final RewardItem item = items.get(position);
        holder.description.setText(item.getDescription());
        // The explanatory sentence is built the same way as in the earn list, from the formatted
        // point cost.
        holder.pointsDesc.setText("Earn " + AppUtils.formatWholeNumber(item.getPoints()) + " Reward points for you to  claim this reward.");
        holder.points.setText(AppUtils.formatWholeNumber(item.getPoints()));
        holder.validDate.setText("Valid Until " + DateUtils.isoToAbbrevDate(item.getValidUntil()));

        // A new listener is attached on each bind and captures the final item, so a recycled row
        // always reports the reward currently bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id and code are read directly as fields, while the other values come through
                // getters; the points are passed as the unformatted number.
                listener.showRedeemConfirm(item.id, item.code, item.getDescription(), item.getPoints());
            }
        });
    }

    @Override
    public RedeemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_rewards_redeem, parent, false);
        return new RedeemHolder(v);
    }

    class RedeemHolder extends RecyclerView.ViewHolder {
        TextView points, description, pointsDesc, validDate;

        RedeemHolder(View itemView) {
            super(itemView);
            points = itemView.findViewById(R.id.txtPoints);
            description = itemView.findViewById(R.id.txtDescription);
            pointsDesc = itemView.findViewById(R.id.txtPointsDesc);
            validDate = itemView.findViewById(R.id.txtValidDate);
        }
    }
}
