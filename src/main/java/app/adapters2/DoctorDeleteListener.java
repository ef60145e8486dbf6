/*
 * Click handler for a doctor row's delete button. Before offering to delete, it checks Realm for
 * contact records still tied to the doctor; if any exist the delete is refused with an alert,
 * otherwise a YES/CANCEL confirmation leads to DoctorJournalAdapter.deleteDoctor.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.view.View;

import app.config.AppState;
import app.data.ContactRecord;
import model.DoctorItem;
import app.util.AppUtils;

import io.realm.Realm;
import io.realm.RealmResults;

class DoctorDeleteListener implements View.OnClickListener {

    final DoctorJournalAdapter adapter;
    final DoctorItem doctor;
    final int position;

    DoctorDeleteListener(DoctorJournalAdapter adapter, DoctorItem doctor, int position) {
        this.adapter = adapter;
        this.doctor = doctor;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Realm realm = Realm.getDefaultInstance();

        // A record blocks the delete when its mobile equals the doctor code, preferred is false
        // and postalCode equals AppState.profile's memberCode; one match is enough.
        RealmResults<ContactRecord> records = realm.where(ContactRecord.class)
                .equalTo("mobile", doctor.getDoctorCode())
                .equalTo("preferred", false)
                .equalTo("postalCode", AppState.profile.memberCode)
                .findAll();

        if (records.size() > 0) {
            AppUtils.showAlert("This Doctor is currently in use. Attempt to delete is denied.", adapter.activity);
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(adapter.activity);
            alert.setMessage("Are you sure you want to delete this doctor? ");

            alert.setPositiveButton("YES", new DoctorConfirmDeleteListener(this));

            alert.setNegativeButton("CANCEL", new DoctorCancelDeleteListener(this));

            AppUtils.styleAlertButtons(alert, adapter.activity);
        }
    }
}
