/*
 * Lists the coverage plans held by SelectionHolder as cart rows, each showing the plan name in
 * title case and the sum of its plan class prices. The constructor fills totals with one zero per
 * plan. Every bind replaces that row's entry and hands the whole list to
 * VebCartFragment.updateTotalPrice, so the fragment sees per-plan sums that gain values as rows
 * are bound. Taps on a row's coverage text or cart image call back into the same fragment with the
 * plan's name and classes.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quatebex.VebCartFragment;
import app.enrollment.CoveragePlan;
import app.enrollment.SelectionHolder;
import app.util.AppUtils;
import app.util.StringUtils;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartItemHolder> {
    private VebCartFragment listener;
    private ArrayList<CoveragePlan> plans;
    /**
     * Parallel to plans by index; rows that have not been bound yet still hold 0.0.
     */
    private ArrayList<Double> totals;

    private String productType;

    private DashboardActivity activity;

    public CartAdapter(VebCartFragment listener, DashboardActivity activity, String productType) {
        plans = SelectionHolder.getAll();
        this.listener = listener;
        this.activity = activity;
        this.productType = productType;

        // Sized here to the size plans has at construction, so set(position, ...) in bind stays in
        // range only while plans does not grow.
        totals = new ArrayList<Double>();

        for (int i = 0; i < plans.size(); i++) {
            totals.add(0.0);
        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(CartItemHolder holder, final int position) {
        final CoveragePlan plan = plans.get(position);

        holder.nameText.setText(StringUtils.toTitleCase(plan.getName()));
        holder.progressBar.setVisibility(View.GONE);

        // Recomputed on each bind: for example, classes priced 500.0 and 250.0 give 750.0, shown
        // as ₱ followed by AppUtils.formatAmount(750.0).
        Double total = 0.0;
        for (int i = 0; i < plan.getPlanClasses().size(); i++) {
            total += plan.getPlanClasses().get(i).getPrice();
        }

        totals.set(position, total);
        holder.totalText.setText("₱" + AppUtils.formatAmount(total));
        listener.updateTotalPrice(totals);

        //View Product Summary by clicking TextView
        holder.viewCoverageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showSummary(plan.getName(), plan.getPlanClasses());
            }
        });

        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the summary click, also passes the row position.
                listener.showProductDetails(plan.getName(), plan.getPlanClasses(), position);
            }
        });
    }

    @Override
    public CartItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_cart, parent, false);
        CartItemHolder holder = new CartItemHolder(view);
        return holder;
    }

    public class CartItemHolder extends RecyclerView.ViewHolder {

        ImageView cartImage;
        TextView totalText, nameText, viewCoverageText;
        ProgressBar progressBar;

        public CartItemHolder(View itemView) {
            super(itemView);

            cartImage = itemView.findViewById(R.id.imgCart);
            totalText = itemView.findViewById(R.id.txtTotal);
            nameText = itemView.findViewById(R.id.txtName);
            viewCoverageText = itemView.findViewById(R.id.txtViewCoverage);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
