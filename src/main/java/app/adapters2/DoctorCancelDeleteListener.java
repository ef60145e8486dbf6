/*
 * Negative button of the doctor delete confirmation; it dismisses the dialog and nothing is
 * deleted.
 */
package app.adapters2;

import android.content.DialogInterface;

class DoctorCancelDeleteListener implements DialogInterface.OnClickListener {
    final DoctorDeleteListener doctorDeleteListener;

    DoctorCancelDeleteListener(DoctorDeleteListener doctorDeleteListener) {
        this.doctorDeleteListener = doctorDeleteListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
