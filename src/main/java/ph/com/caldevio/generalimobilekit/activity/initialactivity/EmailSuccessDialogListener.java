/*
 * Handles the Close button of the email success dialog. It dismisses the dialog, then hides the
 * dashboard's email form, reaching the activity through the response runnable and its callback.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.content.DialogInterface;
import android.view.View;

class EmailSuccessDialogListener implements DialogInterface.OnClickListener {
    final EmailResponseRunnable responseRunnable;

    EmailSuccessDialogListener(EmailResponseRunnable responseRunnable) {
        this.responseRunnable = responseRunnable;
    }

    @Override
    public void onClick(DialogInterface view, int submit) {
        view.dismiss();
        responseRunnable.callback.activity.emailContainer.setVisibility(View.GONE);
    }
}
