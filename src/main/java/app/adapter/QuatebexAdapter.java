/*
 * Lists the plans held by SelectionHolder on the manage screen, one row each with name and
 * subtitle, and routes taps to ManageQuatebexFragment. A row tap shows the plan summary, the cart
 * image opens its products with the row position, and the remove icon deletes the plan after a
 * confirmation dialog. A removal touches SelectionHolder, SelectedPlans and the adapter's own
 * list, so those collections must stay in step by index.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.quatebex.ManageQuatebexFragment;
import app.enrollment.CoveragePlan;
import app.enrollment.SelectedPlans;
import app.enrollment.SelectionHolder;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class QuatebexAdapter extends RecyclerView.Adapter<QuatebexAdapter.EnrolleeHolder> {
    private ManageQuatebexFragment listener;
    /**
     * Taken from SelectionHolder.getAll() once in the constructor and used for the count, binding
     * and getPlan.
     */
    private ArrayList<CoveragePlan> plans;
    private DashboardActivity activity;

    public QuatebexAdapter(ManageQuatebexFragment listener, DashboardActivity activity) {
        plans = SelectionHolder.getAll();
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1, as
     * ArrayList.get does.
     */
    public CoveragePlan getPlan(int position) {
        return plans.get(position);
    }

    @Override
    public void onBindViewHolder(EnrolleeHolder holder, final int position) {
        final CoveragePlan plan = plans.get(position);

        holder.nameText.setText(plan.getName());
        holder.relationText.setText(plan.getSubtitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showSummary(plan.getName(), plan.getPlanClasses());
            }
        });

        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showProducts(plan.getName(), plan.getPlanClasses(), position);
            }
        });

        holder.removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to remove this item?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Removes the plan from SelectionHolder by object, but its SelectedPlans
                        // entry by the bound position, so the entry at that index in SelectedPlans
                        // must correspond to this plan. For example, removing the row at position
                        // 1 drops SelectedPlans.getAll().get(1).
                        SelectionHolder.getAll().remove(plan);
                        SelectedPlans.remove(SelectedPlans.getAll().get(position));
                        plans.remove(plan);
                        // Rebinds all rows so every listener captures its new position after the
                        // shift; a call limited to the removed row would leave later rows with
                        // their old positions.
                        notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Passes the builder, with the activity, to AppUtils.styleAlertButtons instead of
                // showing it directly.
                AppUtils.styleAlertButtons(builder, activity);
            }
        });
    }

    @Override
    public EnrolleeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_quatebex, parent, false);
        EnrolleeHolder holder = new EnrolleeHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public class EnrolleeHolder extends RecyclerView.ViewHolder {
        ImageView removeImage, cartImage;
        TextView relationText, nameText;
        public EnrolleeHolder(View itemView) {
            super(itemView);

            removeImage = itemView.findViewById(R.id.imgRemove);
            cartImage = itemView.findViewById(R.id.imgCart);
            relationText = itemView.findViewById(R.id.txtRelation);
            nameText = itemView.findViewById(R.id.txtName);
        }
    }
}
