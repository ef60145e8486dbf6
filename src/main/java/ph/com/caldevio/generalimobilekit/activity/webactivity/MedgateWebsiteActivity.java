package ph.com.caldevio.generalimobilekit.activity.webactivity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;

/**
 * Opens the telemedicine provider's website (the Medgate logo on the telemedicine screen) in a
 * custom tab. When sponsoredDataMode is 1 or 2, the user must accept the mobile-data prompt first.
 */
public class MedgateWebsiteActivity extends AppCompatActivity {

    TextView titleView;
    ImageView imgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_medgate_website);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        titleView = findViewById(R.id.txtTitle);
        imgBack = findViewById(R.id.imgBack);
        titleView.setText("MEDGATE");

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final String url = "https://www.medgatephilippines.com/";

        // modes 1 and 2 ask before the page is opened over mobile data
        if (GeneraliMobileKit.sponsoredDataMode == 1 || GeneraliMobileKit.sponsoredDataMode == 2) {
            AlertDialog.Builder bFreeAccess = new AlertDialog.Builder(this);
            bFreeAccess.setCancelable(false);
            bFreeAccess.setMessage("This feature is not covered by Free Access. Use your data instead?");
            bFreeAccess.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CustomTabsIntent.Builder().build().launchUrl(MedgateWebsiteActivity.this, Uri.parse(url));
                }
            });
            bFreeAccess.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            bFreeAccess.create().show();
        } else {
            new CustomTabsIntent.Builder().build().launchUrl(MedgateWebsiteActivity.this, Uri.parse(url));
        }
    }
}
