/*
 * Positive button of the doctor delete confirmation: it dismisses the dialog, then has the adapter
 * delete the doctor at the bound position by its doctor code.
 */
package app.adapters2;

import android.content.DialogInterface;

class DoctorConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DoctorDeleteListener doctorDeleteListener;

    DoctorConfirmDeleteListener(DoctorDeleteListener doctorDeleteListener) {
        this.doctorDeleteListener = doctorDeleteListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        doctorDeleteListener.adapter.deleteDoctor(doctorDeleteListener.position, doctorDeleteListener.doctor.getDoctorCode());
    }
}
