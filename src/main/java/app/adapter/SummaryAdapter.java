package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.enrollment.ClassGroup;
import app.enrollment.PlanDetail;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Shows one row per enrolled class with its benefits in a nested RiderAdapter. The benefits come
 * with the class from the server, so no request is made here.
 */
public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    private ArrayList<ClassGroup> classes;
    DashboardActivity activity;

    public SummaryAdapter(DashboardActivity activity, ArrayList<ClassGroup> classes) {
        this.activity = activity;
        this.classes = classes;
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView nameText;
        RecyclerView recyclerView;
        public SummaryViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            nameText = (TextView) view.findViewById(R.id.txtProductName);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        ClassGroup classGroup = classes.get(position);
        holder.nameText.setText(classGroup.getClassName());

        ArrayList<String> riderNames = new ArrayList<>();
        ArrayList<String> prices = new ArrayList<>();
        ArrayList<Integer> callCounts = new ArrayList<>();
        for (PlanDetail product : classGroup.getProducts()) {
            riderNames.add(product.getSobPlanName());
            prices.add("\u20B1" + AppUtils.formatMoney(product.getLimitAmount()));
            callCounts.add(product.getEligibleCalls());
        }

        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        holder.recyclerView.setAdapter(new RiderAdapter(riderNames, prices, callCounts));
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_veb_summary, parent, false);
        return new SummaryViewHolder(itemView);
    }
}
