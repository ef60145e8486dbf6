/*
 * Lists a "Me" row followed by one radio row per dependent, letting the user choose whose record
 * is meant. The constructor used decides the mode: one stores a LoaRequestListFragment, the other
 * a LoaRequestFragment, and onBindViewHolder branches on whether the list fragment is null. In
 * form mode a pick writes the member code and display name into the form fragment. In list mode it
 * writes the member code and calls loadMembers. Either way the dependents container is hidden
 * after a pick.
 */
package app.selrolor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.config.AppState;
import app.data.MemberInfo;
import app.loa.request.LoaRequestFragment;
import app.loa.request.LoaRequestListFragment;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;

public class DependentsChooserAdapter extends RecyclerView.Adapter<DependentsChooserAdapter.RadioViewHolder> {

	private List<MemberInfo> dependents;
	private LoaRequestFragment formFragment;
	private LoaRequestListFragment selectionListener;

	public DependentsChooserAdapter(List<MemberInfo> dependents, LoaRequestListFragment selectionListener) {
		this.dependents = dependents;
		this.selectionListener = selectionListener;
	}

	@Override
	public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout._1adapter_dependents_chooser,
				parent,
				false);
		RadioViewHolder viewHolder = new RadioViewHolder(view);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		// Adds one row for "Me" at position 0; with two dependents the count is 3, and positions 1
		// and 2 map to dependents 0 and 1.
		return dependents.size()+1;
	}

	@Override
	public void onBindViewHolder(RadioViewHolder holder, final int position) {
		// A null list fragment means the form constructor was used, so this branch relies on
		// formFragment being set.
		if(selectionListener == null) {
			if (position == 0) {
				holder.radioButton.setText("Me");
				// Form mode marks "Me" as checked by comparing the shown text, ignoring case,
				// rather than the stored member code.
				if (formFragment.txtLOAFor.getText().toString().equalsIgnoreCase("Me")) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
				holder.radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						formFragment.txtLOAFor.setText("Me");
						// Sets the form's member code to the signed-in profile's own code,
						// replacing any dependent picked before.
						formFragment.memberCode = AppState.profile.memberCode;
						formFragment.containerDependents.setVisibility(View.GONE);
					}
				});
			} else { //now take dependent details take note position-1
				final MemberInfo member = dependents.get(position - 1);
				if (formFragment.memberCode == member.getMemberCode()) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
				// Label follows the pattern "Name (Relation, Age)", with name and relation
				// title-cased.
				String name =   StringUtils.toTitleCase(member.getMemberName()) +" ("+
						StringUtils.toTitleCase(member.getRelation())+", "+member.getAge()+
						")";
				holder.radioButton.setText(name);
				holder.radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						formFragment.memberCode = member.getMemberCode();
						formFragment.txtLOAFor.setText(StringUtils.toTitleCase(member.getMemberName()));
						formFragment.containerDependents.setVisibility(View.GONE);
					}
				});
			}
		}else{
			if (position == 0) {
				holder.radioButton.setText("Me");
				if (selectionListener.memberCode == AppState.profile.memberCode) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
				holder.radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectionListener.memberCode = AppState.profile.memberCode;
						// loadMembers runs only after memberCode is updated, so it sees the new
						// selection before the chooser is hidden.
						selectionListener.loadMembers();
						selectionListener.dependentsContainer.setVisibility(View.GONE);
					}
				});
			} else { //now take dependent details take note position-1
				final MemberInfo member = dependents.get(position - 1);
				if (selectionListener.memberCode == member.getMemberCode()) {
					holder.radioButton.setChecked(true);
				} else {
					holder.radioButton.setChecked(false);
				}
				String name =   StringUtils.toTitleCase(member.getMemberName()) +" ("+
						StringUtils.toTitleCase(member.getRelation())+", "+member.getAge()+
						")";
				holder.radioButton.setText(name);
				holder.radioButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectionListener.memberCode = member.getMemberCode();
						selectionListener.loadMembers();
						selectionListener.dependentsContainer.setVisibility(View.GONE);
					}
				});
			}
		}

	}

	/**
	 * Form-mode constructor; it leaves selectionListener null, which selects the first branch of
	 * onBindViewHolder.
	 */
	public DependentsChooserAdapter(List<MemberInfo> dependents, LoaRequestFragment formFragment) {
		this.dependents = dependents;
		this.formFragment = formFragment;
	}

	/**
	 * Holds the single radio button each row is built from.
	 */
	public class RadioViewHolder extends RecyclerView.ViewHolder {
		RadioButton radioButton;

		public RadioViewHolder(View itemView) {
			super(itemView);
			radioButton = (RadioButton) itemView.findViewById(R.id.rbnDependentName);
		}
	}
}
