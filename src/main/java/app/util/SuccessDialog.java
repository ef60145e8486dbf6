/*
 * Shows a modal success message with an animated check. The constructors store the title, message
 * and OK action, and onCreate inflates the layout and applies them when the dialog is first shown.
 * The two-argument form leaves the title empty and makes OK simply dismiss.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ph.com.caldevio.generalimobilekit.R;

import pl.droidsonroids.gif.GifImageView;

public class SuccessDialog extends Dialog {

    public  Activity     activity;
    /**
     * The OK button only runs this listener, so OK closes the dialog only if the listener calls
     * dismiss.
     */
    View.OnClickListener onOkListener;

    TextView txtTitle;
    TextView txtMessage;
    GifImageView     gifCheck;
    Button          btnOk;
    String title = "";
    String message = "";

    public SuccessDialog(Activity activity, String title, String message, View.OnClickListener onOkListener) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.onOkListener = onOkListener;
    }

    public SuccessDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.title = "";
        this.message = message;
        this.onOkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features that are
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_sucess_gif);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        gifCheck = (GifImageView) findViewById(R.id.gifCheck);
        btnOk = (Button) findViewById(R.id.btnOk);

        // The values are read only here, so changing title or message after the dialog has been
        // created does not update the views.
        txtTitle.setText(title);
        txtMessage.setText(message);

        btnOk.setOnClickListener(onOkListener);
    }
}
