/*
 * Shows a list of PlanNote entries in a RecyclerView, one row per note with its title and
 * description. The list passed to the constructor is held by reference and read on every bind, so
 * the row count follows its current size. BenefitsHolder looks up the two text views once per
 * inflated row, so binding only sets text.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.enrollment.PlanNote;
import ph.com.caldevio.generalimobilekit.R;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitsHolder> {
    private ArrayList<PlanNote> items;

    public BenefitsAdapter(ArrayList<PlanNote> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BenefitsHolder holder, int position) {
        final PlanNote item = items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.descView.setText(item.getDescription());
    }

    @Override
    public BenefitsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_veb_benefits, parent, false);

        BenefitsHolder holder = new BenefitsHolder(view);
        return holder;
    }

    /**
     * Created only by onCreateViewHolder. Both view ids must exist in the inflated row layout, or
     * the lookups return null.
     */
    public class BenefitsHolder extends RecyclerView.ViewHolder {
        TextView titleView, descView;

        public BenefitsHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtTitle);
            descView = itemView.findViewById(R.id.txtDesc);
        }
    }
}
