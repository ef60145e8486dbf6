/*
 * Builds a single-choice list of whose medical history the fragment shows: a fixed "Me" row
 * followed by one row per dependent. The checked button is worked out on each bind from
 * presenter.memberCode and is not stored per row, so rebinding is what keeps the separate buttons
 * consistent. A tap writes the chosen member code into the fragment, asks it to reload the history
 * and hides the dependents container.
 */
package ui.benefit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import app.benefits.LoaReportFragment;
import app.config.AppState;
import app.data.MemberInfo;

import java.util.List;

import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class DependentsChooserAdapter extends RecyclerView.Adapter<DependentsChooserAdapter.DependentViewHolder> {
    private List<MemberInfo> items;
    private LoaReportFragment presenter;

    public DependentsChooserAdapter(List<MemberInfo> items, LoaReportFragment presenter) {
        this.items = items;
        this.presenter = presenter;
    }

    // first row is the member, the dependents follow
    @Override
    public int getItemCount() {
        return items.size()+1;
    }

    public class DependentViewHolder extends RecyclerView.ViewHolder{

        RadioButton radioButton;

        public DependentViewHolder(View view) {
            super(view);
            radioButton = (RadioButton) view.findViewById(R.id.rbnDependentName);
        }
    }

    @Override
    public void onBindViewHolder(DependentViewHolder holder, int position) {
        // Row 0 compares against the logged-in profile's member code held in AppState.
        if (position==0){
            holder.radioButton.setText("Me");
            // Both branches set the checked state explicitly, because a recycled button keeps
            // whatever state its last row had.
            if (presenter.memberCode== AppState.profile.memberCode){
                holder.radioButton.setChecked(true);
            }else{
                holder.radioButton.setChecked(false);
            }
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.memberCode= AppState.profile.memberCode;
                    presenter.loadMedicalHistory();
                    presenter.containerDependents.setVisibility(View.GONE);
                }
            });
        }
        else {
            // Dependent rows are shifted by one to make room for the "Me" row, so position 1 reads
            // index 0 of items.
            MemberInfo item = items.get(position - 1);
            if (presenter.memberCode==item.getMemberCode()){
                holder.radioButton.setChecked(true);
            }else{
                holder.radioButton.setChecked(false);
            }

            String firstName = StringUtils.toTitleCase(item.getDisplayName());
            String relation = StringUtils.toTitleCase(item.getRelation());
            String age =String.valueOf(item.getAge());
            // Example: toTitleCase results "Sam" and "Son" with age 9 give "Sam (Son, 9)".
            String name = firstName+ " (" +relation+", "+age + ")";
            holder.radioButton.setText(name);

            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The other rows are not unchecked at tap time. They follow the new code only
                    // when the adapter is rebound, for example through reset.
                    presenter.memberCode= item.getMemberCode();
                    presenter.loadMedicalHistory();
                    presenter.containerDependents.setVisibility(View.GONE);
                }
            });
        }


    }



    /**
     * Redraws the rows, so the checked one follows presenter.memberCode when the chooser opens.
     */
    public void reset() {
        notifyDataSetChanged();
    }

    @Override
    public DependentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_dependents_chooser, parent, false);

        return new DependentViewHolder(v);
    }


}
