/*
 * Lists the member ("Me") and their dependents as radio buttons, in one of two modes chosen by
 * which constructor is used. With a ReimbursementListFragment, picking a row sets the fragment's
 * memberCode, reloads its reimbursements and hides the chooser. With a
 * ReimbursementCreateFragment, picking a row sets the form's memberCode and its "reimbursement
 * for" text and hides the chooser. Row 0 is always "Me" and row n shows dependent n-1, so an empty
 * dependents list still shows the "Me" row.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AppState;
import app.data.MemberInfo;
import app.attachment.image.ReimbursementCreateFragment;
import app.attachment.image.ReimbursementListFragment;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class DependentChooserAdapter extends RecyclerView.Adapter<DependentChooserAdapter.DependentViewHolder> {
    private List<MemberInfo> dependents;
    /**
     * Set only by the second constructor. When that constructor is used, chooser stays null, which
     * is what onBindViewHolder checks to pick form mode.
     */
    private ReimbursementCreateFragment dependentForm;
    /**
     * Set only by the first constructor; a non-null value selects the list-filtering mode.
     */
    private ReimbursementListFragment chooser;

    public DependentChooserAdapter(List<MemberInfo> dependents, ReimbursementListFragment chooser){
        this.dependents = dependents;
        this.chooser = chooser;
    }

    public class DependentViewHolder extends RecyclerView.ViewHolder{
        RadioButton radioButton;

        public DependentViewHolder(View view){
            super (view);
            radioButton = (RadioButton) view.findViewById(R.id.rbnDependentName);
        }
    }

    @NonNull
    @Override
    public DependentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_dependents_chooser, parent, false);
        DependentViewHolder myViewHolder = new DependentViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DependentViewHolder holder, int position) {
        if (chooser != null){
            if (position == 0){
                holder.radioButton.setText("Me");
                // Both checked and unchecked states are set explicitly because a recycled radio
                // button would otherwise keep the state of the row it showed before.
                if (chooser.memberCode == AppState.memberInfo.SELF){
                    holder.radioButton.setChecked(true);
                }else{
                    holder.radioButton.setChecked(false);
                }
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooser.memberCode = AppState.memberInfo.SELF;
                        chooser.loadReimbursements();
                        chooser.dependentsContainer.setVisibility(View.GONE);
                    }
                });
            }else{
                // Offset by one because row 0 is the "Me" row, so position 1 maps to index 0.
                MemberInfo dependent = dependents.get(position-1);
                if (chooser.memberCode == dependent.getMemberCode()){
                    holder.radioButton.setChecked(true);
                }else {
                    holder.radioButton.setChecked(false);
                }
                // The label reads first name (last name, relation), with both names title-cased
                // and the relation as given.
                String depName = StringUtils.toTitleCase(dependent.getFirstName()) + " (" + StringUtils.toTitleCase(dependent.getLastName()) + ", " +  dependent.getRelation() + ")";
                holder.radioButton.setText(depName);
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooser.memberCode = dependent.getMemberCode();
                        chooser.loadReimbursements();
                        chooser.dependentsContainer.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            if (position == 0){
                holder.radioButton.setText("Me");
                // In form mode the "Me" row is judged checked by the input's text, compared
                // case-insensitively. Dependent rows are judged by memberCode instead.
                if (dependentForm.reimbursementForInput.getText().toString().equalsIgnoreCase("Me")){
                    holder.radioButton.setChecked(true);
                }else{
                    holder.radioButton.setChecked(false);
                }
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dependentForm.reimbursementForInput.setText("Me");
                        dependentForm.memberCode = AppState.memberInfo.SELF;
                        dependentForm.dependentsContainer.setVisibility(View.GONE);
                    }
                });
            }else{
                MemberInfo dependent = dependents.get(position-1);
                if (dependentForm.memberCode == dependent.getMemberCode()){
                    holder.radioButton.setChecked(true);
                }else {
                    holder.radioButton.setChecked(false);
                }
                String depName = StringUtils.toTitleCase(dependent.getFirstName()) + " (" + StringUtils.toTitleCase(dependent.getLastName()) + ", " +  dependent.getRelation() + ")";
                holder.radioButton.setText(depName);
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dependentForm.memberCode = dependent.getMemberCode();
                        // Only the title-cased first name goes into the input, although the row
                        // label also shows the last name and relation.
                        dependentForm.reimbursementForInput.setText(StringUtils.toTitleCase(dependent.getFirstName()));
                        dependentForm.dependentsContainer.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is "Me"; for example, 3 dependents give 4 rows.
        return dependents.size() + 1;
    }

    public DependentChooserAdapter (List<MemberInfo> dependents, ReimbursementCreateFragment dependentForm){
        this.dependents = dependents;
        this.dependentForm = dependentForm;
    }

}
