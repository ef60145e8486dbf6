/*
 * Opens the reimbursement procedures page in a Custom Tab rather than inside this screen, whose
 * layout only supplies the title bar and a back image that closes it. When the static
 * sponsoredDataMode is 1 or 2, a non-cancelable dialog comes first: Yes opens the tab and No
 * leaves with a slide-out transition. Other values open the tab right away. This activity stays
 * open beneath the tab.
 */
package ph.com.caldevio.generalimobilekit.activity.webactivity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import logging.Logger;

import androidx.browser.customtabs.CustomTabsIntent;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;

public class ReimbursementPolicyWebActivity extends AppCompatActivity {

    TextView titleView;
    ImageView imgBack;

    private boolean isValidUrl(String url) {
        String regex = "^(https://)\\S+$";
        return url.matches(regex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_medgate_website);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        titleView = findViewById(R.id.txtTitle);
        imgBack = findViewById(R.id.imgBack);
        titleView.setText("REIMBURSEMENT POLICY");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        int sponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;

        // modes 1 and 2 ask before the page is opened over mobile data
        if(sponsoredDataMode == 1 || sponsoredDataMode == 2) {
            AlertDialog.Builder bFreeAccess = new AlertDialog.Builder(this);
            bFreeAccess.setCancelable(false);

            bFreeAccess.setMessage("This feature is not covered by Free Access. Use your data instead?");

            bFreeAccess.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "https://www.insurer.example/availment-procedures/";
                    if (isValidUrl(url)) {
                        // launchUrl starts the tab over this activity without finishing it, so
                        // closing the tab returns to this screen.
                        new CustomTabsIntent.Builder().build().launchUrl(ReimbursementPolicyWebActivity.this, Uri.parse(url));
                    } else {
                        // A URL that fails the check opens nothing; the failure is only recorded
                        // as an info log.
                        Logger.info("INFO", "Invalid URL");

                    }
                }
            });
            bFreeAccess.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The transition is overridden right after finish() so that this close uses
                    // the slide-out animation.
                    finish();
                    overridePendingTransition(R.anim.exit_to_r_transition_1, R.anim.exit_to_r_transition_2);
                }
            });

            AlertDialog dlg = bFreeAccess.create();
            dlg.show();
        }else {

            String url = "https://www.insurer.example/availment-procedures/";
            if (isValidUrl(url)) {
                new CustomTabsIntent.Builder().build().launchUrl(ReimbursementPolicyWebActivity.this, Uri.parse(url));
            } else {
                Logger.info("INFO", "Invalid URL");

            }
        }
    }
}
