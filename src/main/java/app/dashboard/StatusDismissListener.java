/*
 * Dismisses the status_code dialog that MemberResponseTask shows. Pressing OK only closes it, and
 * the claim stays stopped.
 */
package app.dashboard;

import android.content.DialogInterface;

class StatusDismissListener implements DialogInterface.OnClickListener {
    final MemberResponseTask task;

    StatusDismissListener(MemberResponseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
