/*
 * Loads a page chosen by the caller inside a WebView, taking the title and URL from the intent
 * extras websitetitle and websitelink. For every link except the contact page, a WebViewClient
 * closes the screen when a finished page's URL contains the main site address. A link is loaded
 * only if it is the one campaign address or passes the https check. When sponsoredDataMode is 1 or
 * 2, that load waits for Yes in a non-cancelable data dialog, and No closes the screen.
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

import logging.Logger;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;

public class WellnessWebActivity extends AppCompatActivity {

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
        setContentView(R.layout._1activity_our_services);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        // Both extras are required: the intent must carry a bundle, and websiteLink is
        // dereferenced below without a null check.
        String websiteTitle = getIntent().getExtras().getString("websitetitle");
        String websiteLink = getIntent().getExtras().getString("websitelink");

        int sponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;

        titleView = (TextView) findViewById(R.id.txtTitle);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setText(websiteTitle);

        WebView webView = findViewById(R.id.webviewServices);
        webView.clearCache(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Set only here, yet it still applies after Yes, because that handler changes the same
        // WebView object.
        webView.getSettings().setUserAgentString("Insurer PH");
        // The comparison ignores case but not extra characters, so only this exact address skips
        // the closing client below.
        if (!websiteLink.equalsIgnoreCase("https://www.insurer.example/contact-us/")) {
            // close the screen once the page leads back to the main site
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // This is a substring test, so any finished URL containing the main address,
                    // such as a page under it, ends the activity.
                    if (url.contains("https://www.insurer.example/")) {
                        finish();
                    }

                }
            });
        }
        // The blank page fills the view until the chosen link is loaded.
        webView.loadUrl("about:blank");

        // modes 1 and 2 ask before the page is loaded over mobile data
        if(sponsoredDataMode == 1 || sponsoredDataMode == 2 ) {
            AlertDialog.Builder bFreeAccess = new AlertDialog.Builder(this);
            // Non-cancelable, so the user must choose Yes or No.
            bFreeAccess.setCancelable(false);

            bFreeAccess.setMessage("This feature is not covered by Free Access. Use your data instead?");

            bFreeAccess.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WebView webView = findViewById(R.id.webviewServices);
                    webView.clearCache(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Repeats the onCreate rule, replacing the client set there with an equivalent
                    // one.
                    if (!websiteLink.equalsIgnoreCase("https://www.insurer.example/contact-us/")) {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                if (url.contains("https://www.insurer.example/")) {
                                    finish();
                                }

                            }
                        });
                    }

                    // This exact http address is allowed without the https check; any other link
                    // must pass isValidUrl.
                    if ("http://campaign.example/".equals(websiteLink)) {
                        webView.loadUrl(websiteLink);
                    }else{
                        if (isValidUrl(websiteLink)) {
                            webView.loadUrl(websiteLink);
                        } else {
                            // A rejected link leaves about:blank showing and is only logged.
                            Logger.info("INFO", "Invalid URL");

                        }
                    }
                }
            });
            bFreeAccess.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    overridePendingTransition(R.anim.exit_to_r_transition_1, R.anim.exit_to_r_transition_2);
                }
            });

            AlertDialog dlg = bFreeAccess.create();
            dlg.show();
        }else {

            // The same check as in the Yes handler, run immediately for the other modes.
            if ("http://campaign.example/".equals(websiteLink)) {
                webView.loadUrl(websiteLink);
            }else{
                if (isValidUrl(websiteLink)) {
                    webView.loadUrl(websiteLink);
                } else {
                    Logger.info("INFO", "Invalid URL");

                }
            }
        }
    }
}
