package ph.com.caldevio.generalimobilekit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.MalformedURLException;
import java.net.URL;

import app.util.AppUtils;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.R;

public class HealthTipsWebview extends AppCompatActivity {
    WebView webView;
    TextView titleText;

    String url ="";

    ImageView backImage;

    private boolean isValidUrl(String url){
        return url.matches("^(https://)\\S+$");
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_tips_webview);
        AppUtils.setStatusBarColor(this);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String tipsFrom = intent.getStringExtra("tips_from");

        // The mode is read once here, so a later change in GeneraliMobileKit does not affect this
        // screen's dialog choice.
        int currentSponsoredDataMode = GeneraliMobileKit.sponsoredDataMode;

        try {
            URL tempUrl=null;
            tempUrl = new URL(url);
            String hostAndDomain = tempUrl.getHost();

            if (hostAndDomain.equalsIgnoreCase("www.nytimes.com")){
                title = "NYTIMES";
            }else if(hostAndDomain.equalsIgnoreCase("www.webmd.com")){
                title = "WEBMD";
            }else if(hostAndDomain.equalsIgnoreCase("www.medicalnewstoday.com")){
                title = "MEDICALNEWSTODAY";
            }else if(hostAndDomain.equalsIgnoreCase("www.womenshealthmag.com")){
                title = "WOMENSHEATHMAG";
            }else if(hostAndDomain.equalsIgnoreCase("www.menshealth.com")){
                title = "MENSHEALTH";
            }else if(hostAndDomain.equalsIgnoreCase("www.cleaneatingmag.com")){
                title = "CLEANEATINGMAG";
            }else if(hostAndDomain.equalsIgnoreCase("www.mantramag.com")){
                title = "MANTRAMAG";
            }else if(hostAndDomain.equalsIgnoreCase("www.mindbodygreen.com")){
                title = "MINDBODYGREEN";
            }else if(hostAndDomain.equalsIgnoreCase("blog.myfitnesspal.com")){
                title = "MYFITNESSPAL";
            }else if(hostAndDomain.equalsIgnoreCase("www.pinoyfitness.com")){
                title = "PINOYFITNESS";
            }else if(hostAndDomain.equalsIgnoreCase("www.healthbeginswithher.com")){
                title = "HEALTHBEGINSWITHER";
            }else if(hostAndDomain.equalsIgnoreCase("www.nih.gov")){
                title = "NIH";
            }

        }catch (MalformedURLException e) {

        }


        backImage = findViewById(R.id.imgBack);
        titleText = findViewById(R.id.txtTitle);

        webView=findViewById(R.id.webView);
        webView.setWebViewClient(new TipsWebClient());


        // JavaScript and DOM storage are on so script-driven article pages can render, and images
        // load without a separate request.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient());
        // Starts on a blank page. The article is loaded after the data-mode check below, or
        // restored from saved state.
        webView.loadUrl("about:blank");
        titleText.setText(title);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs on first creation, or when a recreated activity has no saved page to restore.
        // Otherwise the saved page is restored and the URL is logged.
        if(savedInstanceState==null || webView.restoreState(savedInstanceState)==null){
            try {
                // modes 1 and 2 are not covered by free access, so ask before using data
                if (currentSponsoredDataMode == 1 || currentSponsoredDataMode == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so back or an outside touch cannot dismiss it; the user must
                    // choose Yes or No.
                    builder.setCancelable(false);
                    builder.setMessage("This feature is not covered by Free Access. Use your data instead?");
                    builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Looks the view up again by id; it is the same WebView as the field.
                            // Zoom works by pinch only, since the on-screen zoom buttons are
                            // hidden, and the cache is cleared so the page is not served from
                            // earlier stored copies.
                            WebView wv = ((WebView) findViewById(R.id.webView));

                            wv.clearCache(true);
                            wv.getSettings().setBuiltInZoomControls(true);
                            wv.getSettings().setDisplayZoomControls(false);
                            wv.getSettings().setJavaScriptEnabled(true);

                            wv.setWebViewClient(new WebViewClient());
                            if(isValidUrl(url)){
                                wv.loadUrl(url);
                            }else {
                                Logger.log("INFO","Invalid URL");
                            }

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Refusing data closes the screen with the same slide-right exit used
                            // elsewhere, leaving nothing loaded.
                            HealthTipsWebview.this.finish();
                            HealthTipsWebview.this.overridePendingTransition(ph.com.caldevio.generalimobilekit.R.anim.exit_to_r_transition_1,
                                    R.anim.exit_to_r_transition_2);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    if(isValidUrl(url)) {
                        webView.loadUrl(url);
                    }else {
                        Logger.log("INFO","Invalid URL");
                    }

                }

                // This runs as soon as the dialog is shown, before the user answers, so it logs
                // the attempt, not a finished load.
                Logger.log("INFO", "Loading: " + url);
            } catch (Exception we) {
                Logger.log("INFO", "Loading webview exception: " + we.toString());
            }

        }else {
            Logger.log("INFO","URL: "+url);
            Logger.log("INFO","SAVED INSTANCE NULL");
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String current = webView.getUrl();
        // Nothing is saved while the view is still on about:blank, for example when the data
        // dialog was never answered. A recreated activity then finds no state and goes through the
        // load path and dialog again.
        if (current != null && !current.equals("about:blank")) {
            webView.saveState(outState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transparent, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Clearing and destroying the WebView releases its resources; after destroy the view must
        // not be used again.
        super.onDestroy();
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up/home item wipes and destroys the WebView right away, then finishes with the
            // slide-right exit. The system back key only finishes.
            case android.R.id.home:
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearHistory();
                webView.destroy();
                finish();
                overridePendingTransition(R.anim.exit_to_r_transition_1,
                        R.anim.exit_to_r_transition_2);
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }



    }

    private class TipsWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
