/*
 * Lists the lines of one claim's description for the ClaimDescription activity, one text row per
 * ClaimDescriptionLine. Rows have no click handling.
 */
package ui.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.benefit.ClaimDescription;
import model.ClaimDescriptionLine;

public class ClaimDescriptionAdapter extends RecyclerView.Adapter<ClaimDescriptionAdapter.DescriptionViewHolder> {
    private List<ClaimDescriptionLine> items;
    private ClaimDescription activity;

    public ClaimDescriptionAdapter(List<ClaimDescriptionLine> items, ClaimDescription activity)
    {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DescriptionViewHolder extends RecyclerView.ViewHolder{
        TextView description;

        public DescriptionViewHolder(View view) {
            super(view);
            description = (TextView) view.findViewById(R.id.txtDescription);
        }
    }

    @Override
    public void onBindViewHolder(DescriptionViewHolder holder, int position) {
        // The text is set as stored, without the title casing the other adapters apply.
        ClaimDescriptionLine item = items.get(position);
        holder.description.setText(item.description);
        // Every bind, including rebinds while scrolling, writes the description to the log under
        // the tag "print".
        Logger.log("print",item.description);

    }

    @Override
    public DescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached, since RecyclerView
        // places the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_claim_description, parent, false);
        return new DescriptionViewHolder(v);
    }
}
