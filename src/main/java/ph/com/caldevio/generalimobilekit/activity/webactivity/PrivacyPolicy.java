/*
 * Shows the privacy policy page in an in-app WebView under a title bar whose back image closes the
 * screen. onCreate sets up the WebView, shows about:blank and then reads the static
 * sponsoredDataMode. For 1 or 2, a non-cancelable dialog asks whether to use mobile data: Yes
 * loads the policy and No leaves with a slide-out transition. Any other mode loads the page at
 * once.
 */
package ph.com.caldevio.generalimobilekit.activity.webactivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;

public class PrivacyPolicy extends AppCompatActivity {

    ImageView imgBack;
    TextView titleView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_our_services);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        // The mode is read once here, so a later change to the static field does not affect this
        // screen.
        int sponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;

        imgBack = findViewById(R.id.imgBack);
        titleView = findViewById(R.id.txtTitle);
        titleView.setText("PRIVACY POLICY");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView webView = findViewById(R.id.webviewServices);
        // Passing true also clears files stored on disk, so the policy is fetched fresh each time
        // the screen opens.
        webView.clearCache(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The blank page fills the view while the dialog waits for an answer.
        webView.loadUrl("about:blank");

        // modes 1 and 2 ask before the page is loaded over mobile data
        if(sponsoredDataMode == 1 || sponsoredDataMode == 2) {
            AlertDialog.Builder bFreeAccess = new AlertDialog.Builder(this);
            // Non-cancelable, so back or an outside touch cannot dismiss the dialog without a
            // choice.
            bFreeAccess.setCancelable(false);

            bFreeAccess.setMessage("This feature is not covered by Free Access. Use your data instead?");

            bFreeAccess.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finds the same view that onCreate configured and repeats its settings before
                    // loading the policy.
                    WebView webView = findViewById(R.id.webviewServices);
                    webView.clearCache(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl("https://www.insurer.example/privacy-policy/");
                }
            });
            bFreeAccess.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // Called right after finish() so that this close uses the slide-out animation
                    // instead of the default one.
                    overridePendingTransition(R.anim.exit_to_r_transition_1, R.anim.exit_to_r_transition_2);
                }
            });

            AlertDialog dlg = bFreeAccess.create();
            dlg.show();
        }else {
            webView.loadUrl("https://www.insurer.example/privacy-policy/");
        }
    }
}
