/*
 * Closes the message dialog that ProfileResponseTask shows when the profile reply carries text;
 * the claim goes no further.
 */
package app.dashboard;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final ProfileResponseTask task;

    DismissListener(ProfileResponseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
