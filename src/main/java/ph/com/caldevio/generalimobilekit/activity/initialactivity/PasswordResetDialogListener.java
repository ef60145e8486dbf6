/*
 * Handles OK on the reset-link dialog. It hides the forgot-password container and clears its text
 * field before dismissing the dialog, so the field is empty if the form is shown again.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.view.View;

class PasswordResetDialogListener implements android.content.DialogInterface.OnClickListener {
    final PasswordResetResponseRunnable responseRunnable;
    PasswordResetDialogListener(PasswordResetResponseRunnable responseRunnable) { this.responseRunnable = responseRunnable; }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        responseRunnable.callback.activity.containerForgotPassword.setVisibility(View.GONE);
        responseRunnable.callback.activity.txtForgotPassword.setText("");
        dialog.dismiss();
    }
}
