/*
 * Shows a list of DoctorItem rows, each with the doctor's name and specialization, and reacts to
 * taps according to mode. In mode 0 a tap cancels the given dialog and asks the DashboardActivity
 * to open screen 45 with a Bundle that carries the doctor's code. Row count and contents are read
 * from the list passed in, at bind time.
 */
package app.adapters2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.DoctorItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class DoctorsAdapter extends RecyclerView.Adapter<DoctorsAdapter.DoctorViewHolder> {

    private ArrayList<DoctorItem> doctors;
    private DashboardActivity activity;
    /**
     * Only mode 0 gives rows a tap action; with any other value, rows are shown but tapping them
     * does nothing.
     */
    private int mode;
    /**
     * Cancelled on a mode-0 tap, before the next screen is opened.
     */
    private Dialog dialog;

    public DoctorsAdapter(ArrayList<DoctorItem> doctors, DashboardActivity activity, int mode, Dialog dialog) {
        this.doctors = doctors;
        this.activity = activity;
        this.mode = mode;
        this.dialog = dialog;
    }

    /**
     * Looks up the row's three views by id once, so binding only sets text.
     */
    public class DoctorViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, specializationText;
        ConstraintLayout container;

        public DoctorViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.constraintContainer);
            nameText = view.findViewById(R.id.txtName);
            specializationText = view.findViewById(R.id.txtSpecialization);

        }
    }

    @NonNull
    @Override
    public DoctorsAdapter.DoctorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_dialog_doctors_journal_doctors, parent, false);
        return new DoctorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoctorViewHolder holder, final int position) {

        // Held in a final local so the click listener below uses the item bound at this position.
        final DoctorItem doctor = doctors.get(position);
        holder.nameText.setText(doctor.getName());
        holder.specializationText.setText(doctor.getSpecialization());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    dialog.cancel();
                    Bundle doctorData = new Bundle();
                    doctorData.putString("doctor_code", doctor.getCode());
                    doctorData.putString("visit_id", "");
                    activity.openScreen(45, doctorData);
                }

            }
        });
    }

    /**
     * Gives each position its own view type, so RecyclerView never hands a holder built for one
     * position to another; onCreateViewHolder ignores the type and always inflates the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The id follows the row's position, not the doctor, so it changes when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }
}
